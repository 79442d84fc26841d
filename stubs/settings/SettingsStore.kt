// Stand-in for a Firebase settings cache (not served) whose flag setter R8 merged into
// app.support.TaskDispatcher (kind 12).
package settings

class SettingsStore {
    private val flags = HashMap<String?, Boolean>()
    fun setFlag(key: String?, value: Boolean) { flags[key] = value }
}
