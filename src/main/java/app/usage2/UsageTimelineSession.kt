/*
 * Holds one timeline interval. Equality covers id, label and both times. The source is always
 * reported as APP, though it is not stored.
 */
package app.usage2

class UsageTimelineSession(
    val startMs: Long,
    val endMs: Long,
    val id: String,
    val label: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UsageTimelineSession) return false
        return id == other.id && label == other.label && startMs == other.startMs && endMs == other.endMs
    }

    override fun hashCode(): Int {
        // Seeding with the fixed APP constant keeps the hash consistent with equals, which ignores
        // source.
        var result = UsageTimelineSource.APP.hashCode()
        result = result * 31 + id.hashCode()
        result = result * 31 + label.hashCode()
        result = result * 31 + startMs.hashCode()
        result = result * 31 + endMs.hashCode()
        return result
    }

    override fun toString(): String =
        "UsageTimelineSession(source=" + UsageTimelineSource.APP + ", id=" + id + ", label=" + label +
            ", startMs=" + startMs + ", endMs=" + endMs + ")"
}
