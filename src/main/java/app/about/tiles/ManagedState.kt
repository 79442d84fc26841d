/*
 * Pairs a display label with whether management is active.
 */
package app.about.tiles

internal data class ManagedState(
    val label: String,
    val isManaged: Boolean
)
