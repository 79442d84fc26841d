// Stand-in for Firestore's debug Logger (Firestore is not served).
package logging

import android.util.Log

object Logger {
    @JvmStatic
    fun log(level: Int, tag: String, format: String, vararg args: Any?) {
        Log.d(tag, String.format(format, *args))
    }
}
