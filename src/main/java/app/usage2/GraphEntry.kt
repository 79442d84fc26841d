/*
 * One graph item: a label, a subtitle and a value in milliseconds.
 */
package app.usage2

data class GraphEntry(
    val label: String,
    val valueMs: Long,
    val subtitle: String,
)
