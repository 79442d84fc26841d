/*
 * Immutable pair of an action type and an optional duration, with equality and hashing over both
 * fields.
 */
package app.support

public class CanonicalActionParts(public val type: String,
                                  public val duration: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {return true}
        if (other !is CanonicalActionParts) {return false}
        if (this.type != other.type) {return false}
        if (this.duration != other.duration) {return false}
        return true
    }

    override fun hashCode(): Int {
        // The hash is the type hash times 31 plus the duration hash, using 0 for a null duration,
        // so equal objects hash equally.
        var result = this.type.hashCode()
        result = result * 31
        val duration = this.duration
        result += duration?.hashCode() ?: 0
        return result
    }

    override fun toString(): String {return "CanonicalActionParts(type=${this.type}, duration=${this.duration})"}

}
