/*
 * Opens the usage limit dialog for a tapped app row and passes a callback that redraws only that
 * package's row in the picker adapter. Kinds 0 and 2 pass null as the fourth argument; every other
 * kind passes false.
 */
package app.applist

import app.usage2.UsageStatsHelper
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity

class AppClickHandler(
	private val activity: AppPickerActivity,
	private val kind: Int,
) : (AppEntry) -> Unit {

	override fun invoke(app: AppEntry): Unit = when (kind) { 0 -> UsageStatsHelper.openLimitDialog(
			activity,
			app.packageName,
			app.label,
			null
		) {
			// Handed to the dialog as its trailing callback, so only this package's row is rebound
			// rather than the whole list.
			activity.adapter.refreshPackage(app.packageName)
		}
		1 -> UsageStatsHelper.openLimitDialog(
			activity,
			app.packageName,
			app.label,
			false
		) {
			activity.adapter.refreshPackage(app.packageName)
		}
		2 -> UsageStatsHelper.openLimitDialog(
			activity,
			app.packageName,
			app.label,
			null
		) {
			activity.adapter.refreshPackage(app.packageName)
		}
		else -> UsageStatsHelper.openLimitDialog(
			activity,
			app.packageName,
			app.label,
			false
		) {
			activity.adapter.refreshPackage(app.packageName)
		}
}
}
