/*
 * Immutable value holding five nullable strings for default roles.
 */
package app.changelog

data class ResolvedDefaults(
    val defaultIme: String?,
    val defaultHome: String?,
    val defaultDialer: String?,
    val defaultAssistant: String?,
    val settingsPackage: String?,
)
