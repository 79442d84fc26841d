package app.cydevex.util

import android.content.Context
import app.accessibility.AccessibilityUtils

/** Onboarding's accessibility check: the service is turned on in the system settings. */
object RangeUtils {
    @JvmStatic
    fun checkAccessibility(context: Context): Boolean = AccessibilityUtils.isServiceEnabled(context)
}
