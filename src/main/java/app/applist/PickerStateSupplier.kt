/*
 * Exposes picker state as a no-argument supplier: kinds 0 and 2 return the profile key, kinds 1
 * and 3 whether rule mode is allow_selected, and every other kind the onboarding extra.
 */
package app.applist

import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity

class PickerStateSupplier(
	private val activity: AppPickerActivity,
	private val kind: Int,
) : () -> Any? {

	override fun invoke(): Any? = when (kind) { 0 -> activity.profileKey
		1 ->
			activity.ruleMode == "allow_selected"
		2 -> activity.profileKey
		3 ->
			activity.ruleMode == "allow_selected"
		else -> activity.getIntent()
			.getBooleanExtra(
				"extra_from_onboarding",
				false,
			)
}
}
