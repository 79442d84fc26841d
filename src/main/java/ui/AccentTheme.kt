package ui

import android.app.Activity
import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat
import app.profiles.util.CydevexUtils

/** The chosen accent's theme and colours ([CydevexUtils.applyAccentTheme]); call before setContentView. */
fun Activity.applyAccentTheme() {
    CydevexUtils.applyAccentTheme(this)
}

/** Dark status-bar icons on a light bar when [light] is true. */
fun Window.setLightStatusBar(light: Boolean) {
    WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars = light
}
