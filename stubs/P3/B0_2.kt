// Stand-in for an R8-merged static holder (P3.B0_2) whose members app.runner.TaskRunner calls:
// Firestore's debug logger (q), the package checks of the ignored-apps scan (i, I) and the date
// picker's styling hook (b).
package P3

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.material.datepicker.MaterialDatePicker

object B0_2 {
    @JvmStatic
    fun q(level: Int, tag: String, format: String, vararg args: Any?) {
        Log.d(tag, String.format(format, *args))
    }

    /** The package name when the package is installed, else null. */
    @JvmStatic
    fun i(context: Context, packageName: String): String? =
        packageName.takeIf { runCatching { context.packageManager.getPackageInfo(it, 0) }.isSuccess }

    /** Whether the package has a launcher entry. */
    @JvmStatic
    fun I(context: Context, packageName: String): Boolean =
        context.packageManager.getLaunchIntentForPackage(packageName) != null

    /** The picker keeps the theme's colours; nothing to apply for [kind] 0. */
    @JvmStatic
    fun b(kind: Int, activity: Activity, picker: MaterialDatePicker<*>) {}
}
