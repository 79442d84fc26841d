package ui

import android.app.Activity
import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat
import androidx.preference.PreferenceManager
import at.solmerel.cydevex.lite.R

/** Sets the activity's theme for the chosen accent (`pref_accent`); call before setContentView. */
fun Activity.applyAccentTheme() {
    val accent = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_accent", "default")
    setTheme(
        when (accent) {
            "orange" -> R.style.Theme_CydevexLite_Orange
            "purple" -> R.style.Theme_CydevexLite_Purple
            "red" -> R.style.Theme_CydevexLite_Red
            "blue" -> R.style.Theme_CydevexLite_Blue
            "gray" -> R.style.Theme_CydevexLite_Gray
            "pink" -> R.style.Theme_CydevexLite_Pink
            "teal" -> R.style.Theme_CydevexLite_Teal
            "amber" -> R.style.Theme_CydevexLite_Amber
            else -> R.style.Theme_CydevexLite
        },
    )
}

/** Dark status-bar icons on a light bar when [light] is true. */
fun Window.setLightStatusBar(light: Boolean) {
    WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars = light
}
