package app.cydevex.tasks

import android.content.Context

/** The name of the app's default SharedPreferences file (the one PreferenceManager opens). */
object PreferenceNames {
    @JvmStatic
    fun defaultName(context: Context): String = context.packageName + "_preferences"

    @JvmStatic
    fun storeName(context: Context): String = defaultName(context)

    @JvmStatic
    fun forContext(context: Context): String = defaultName(context)
}
