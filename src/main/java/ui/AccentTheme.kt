package ui

import android.app.Activity
import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat
import theming.ThemeColors

/** Sets the activity's theme for the chosen accent (`pref_accent`); call before setContentView. */
fun Activity.applyAccentTheme() {
    setTheme(ThemeColors.accentTheme(this))
}

/** Dark status-bar icons on a light bar when [light] is true. */
fun Window.setLightStatusBar(light: Boolean) {
    WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars = light
}
