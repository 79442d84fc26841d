/*
 * Pairs a profile name with the action to apply to it.
 */
package app.support

data class ProfileCommand(val profile: String, val action: String) : CydevexCommand
