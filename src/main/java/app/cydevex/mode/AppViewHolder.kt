package app.cydevex.mode

import android.content.Context
import android.util.Log

/** Second sink of the app log: each entry that CydevexPrefs.appendLog stores also goes to logcat. */
object AppViewHolder {
    @JvmStatic
    fun record(context: Context, entry: String, tag: String, message: String) {
        Log.i("Cydevex/$tag", message)
    }
}
