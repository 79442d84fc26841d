/*
 * Adapts the picker's allowApp into a two-argument function for an app row and a callback; every
 * kind makes the same call.
 */
package app.applist

import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity

class AppAllowHandler(
	private val activity: AppPickerActivity,
	private val kind: Int,
) : (AppEntry, () -> Unit) -> Unit {

	override fun invoke(app: AppEntry, onAllowed: () -> Unit): Unit = when (kind) { 0 -> activity.allowApp(
			app,
			onAllowed
		)
		else -> activity.allowApp(
			app,
			onAllowed
		)
}
}
