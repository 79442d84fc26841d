package compat

import android.os.Build

/** Whether onboarding shows its pages one at a time in a plain container instead of a ViewPager2. */
object PagerCompat {
    fun shouldUseCompatPages(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
}
