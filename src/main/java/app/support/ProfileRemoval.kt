package app.support

import android.content.Context
import androidx.core.content.edit
import app.cydevex.util.CydevexHelpers

/** Whether [name] is one of the stored profiles (the profile-delete validator, ReceiverLambda 22). */
fun CydevexHelpers.Companion.profileExists(context: Context, name: String): Boolean = name in getProfiles(context)

/** Removes profile [name] with its app lists; the first remaining profile becomes current if it was. */
fun CydevexHelpers.Companion.deleteProfile(context: Context, name: String) {
    val remaining = getProfiles(context) - name
    context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit {
        putStringSet("profiles", remaining)
        if (getCurrentProfile(context) == name) putString("current_profile", remaining.firstOrNull() ?: "")
        remove(blockedAppsKey(name))
        remove(allowedAppsKey(name))
    }
}
