/*
 * Command that carries one action string; two instances are equal exactly when their actions are
 * equal, and the hash follows the action.
 */
package app.support

public class GlobalCommand(public val action: String) : CydevexCommand {
    override fun equals(other: Any?): Boolean {
        if (this === other) {return true}
        if (other !is GlobalCommand) {return false}
        if (this.action != other.action) {return false}
        return true
    }

    override fun hashCode(): Int {return this.action.hashCode()}

    override fun toString(): String {return "GlobalCommand(action=${this.action})"}

}
