/*
 * Holds adb command strings; checkState defaults to a device-policy dump command.
 */
package app.about.tiles

internal data class AdbCommands(
    val deviceOwner: String,
    val profileOwner: String,
    val removeAdmin: String,
    val checkState: String = "adb shell dumpsys device_policy"
)
