/*
 * Handles checks in toggle groups on several screens, with kind choosing which screen is handled
 * and how payload is cast. Kind 0 saves the app picker's allow or block rule mode for a profile
 * and rebinds rows whose blocked state changed. Kind 2 picks a usage period on the detail screen.
 * Kinds 1, 3 and any other kind map the checked view id to a range through a LinkedHashMap
 * payload, then refresh, gate, or open a date range picker. Every branch ignores uncheck events,
 * and the picker branches share each activity's rangeChanged flag so that only one picker is
 * opened at a time.
 */
package app.applist

import android.content.Context
import androidx.core.util.Pair
import app.base.BaseActivity
import app.changelog.BlockedAppChecker
import app.changelog.ReleaseNoteAction
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.list.DismissHandler
import app.cydevex.util.CydevexHelpers as ProfileStore
import app.runner.TaskRunner
import app.support.StatsLambda
import app.support.ReceiverLambda
import app.cydevex.support.CydevexHelpers
import app.tint.TintHelper
import app.usage2.CalendarUtils
import app.usage2.DatePeriod
import app.usage2.DateRangeSelectionHandler
import app.usage2.LambdaHolder
import app.usage2.RangeMode
import app.usage2.RangePreset
import app.usage2.UsagePeriod
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import at.solmerel.cydevex.lite.feature.usage.AppLaunchesActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlocksActivity
import com.google.android.material.datepicker.MaterialDatePicker
import java.io.Serializable
import java.util.Calendar

/**
 * payload must match kind: a profile key String for 0, a view-id map of DatePeriod for 1, a
 * package String for 2, a RangePreset map for 3, and a RangeMode map for every other kind; target
 * must be the matching activity, or the casts below throw.
 */
class FilterListener(
	private val payload: Serializable?,
	private val target: BaseActivity,
	private val kind: Int,
) : ToggleListener {
	/**
	 * Fixes kind at 2, where payload is the package name passed to showUsage.
	 */
	constructor(target: AppUsageDetailActivity, payload: String) : this(
		payload = payload,
		target = target,
		kind = 2,
	)

	/**
	 * viewId is the id of the checked button; calls with checked false do nothing in any branch.
	 */
	override fun onToggle(viewId: Int, checked: Boolean) {
		when (kind) {
			0 -> {
				if (checked) {
					// A null or blank profile key skips the whole update, so nothing is saved
					// without a profile.
					val profileKey = payload as String?

					if (profileKey != null && !profileKey.isBlank()) {
						// Only the one fixed view id selects allow_selected; any other checked id
						// means block_selected.
						val mode =
							if (viewId == 2131361959) "allow_selected" else "block_selected"

						val activity =
							target as AppPickerActivity

						// Checking the button that is already active changes nothing, so no write
						// and no redraw happen.
						if (mode != activity.ruleMode) {
							activity.ruleMode = mode

							// Narrows the value to exactly one of the two mode strings before it
							// is stored.
							val storedMode =
								if (mode == "allow_selected") "allow_selected" else "block_selected"

							// Writes to the same private preferences file that the other branches
							// read for premium_from_play.
							val editor =
								activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()

							// Escape "_" first so that ":" can be mapped onto "_" without collisions.
							val key =
								profileKey.trim().replace("_", "__").replace(":", "_")

							// For profile "work:a_b" the escaped key is "work_a__b", so the entry
							// is profile_rule_mode__work_a__b.
							editor.putString(
								"profile_rule_mode__" + (if (key.isBlank()) "default" else key),
								storedMode,
							)
							// apply writes asynchronously, so the notification below does not wait
							// for the disk write.
							editor.apply()

							// Other components are told about the new rule mode only after the
							// edit has been queued.
							CydevexHelpers.notifyRulesChanged(activity)

							val adapter = activity.adapter
							val currentProfile = activity.profileKey

							// Recomputes the blocked set from the activity's current profile,
							// using an empty app set when the activity has no profile key.
							val blocked =
								BlockedAppChecker.filterBlocked(
									activity,
									if (currentProfile == null) {
										emptySet()
									} else {
										ProfileStore.getProfileApps(activity, currentProfile)
									},
								)

							// current is the adapter's own set, so it is updated in place below
							// rather than replaced.
							val current = adapter.blockedPackages
							// Symmetric difference, computed before current is cleared: current
							// {a, b} and blocked {b, c} give changed {a, c}.
							val changed = (current - blocked) + (blocked - current)

							// Clearing and refilling keeps the same set instance that the adapter
							// reads from.
							current.clear()
							current.addAll(blocked)

							// Only rebind the rows whose blocked state actually changed.
							for (packageName in changed) {
								// Packages in changed that are not in the displayed list give -1
								// and are skipped.
								val index =
									adapter.currentList.indexOfFirst { it.packageName == packageName }

								if (index >= 0) {
									adapter.notifyItemChanged(index)
								}
							}

							// Notifies the adapter about selection after the per-row updates, then
							// lets the activity refresh its own selection state.
							adapter.notifySelectionChanged()
							activity.updateSelectionState()
						}
					}
				}
			}

			// Launch-count screen: payload maps view ids to DatePeriod, and ids missing from the
			// map give null and are ignored.
			1 -> {
				if (checked) {
					val selected =
						(payload as LinkedHashMap<Int, DatePeriod>)[viewId]

					if (selected != null) {
						val activity =
							target as AppLaunchesActivity

						// Rechecking the active range does nothing.
						if (selected != activity.timeRange) {
							when {
								// A range that is not allowed only refreshes the data and leaves
								// timeRange as it was.
								!activity.isRangeAllowed(selected) ->
									activity.refreshData()

								// For CUSTOM, timeRange is not set here; only the picker is
								// opened.
								selected == DatePeriod.CUSTOM -> {
									if (!activity.isRangeAllowed(DatePeriod.CUSTOM)) {
										activity.refreshData()
									} else if (!activity.rangeChanged &&
										!activity.supportFragmentManager.isStateSaved
									) {
										// Set before show so that a repeated check during the show
										// call cannot open a second picker.
										activity.rangeChanged = true

										val now =
											System.currentTimeMillis()
										// Falls back to today's local midnight, with hour, minute,
										// second and millisecond all set to zero.
										val s0 =
											activity.customStartMillis
												?: CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0).apply { set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
										// With no stored end, the selection ends at the current
										// time.
										val e0 =
											activity.customEndMillis ?: now

										// MaterialDatePicker selections are UTC milliseconds, so
										// both ends are converted with utcDayStart before being
										// preselected.
										val picker =
											MaterialDatePicker.Builder.dateRangePicker()
												.setTheme(2132018212)
												.setTitleText(2131951777)
												.setSelection(
													Pair(
														AppLaunchesActivity.utcDayStart(s0),
														AppLaunchesActivity.utcDayStart(e0),
													),
												)
												.build()

										// The confirm handler and dismiss handler are bound to
										// this activity through the kind numbers 27, 2 and 3.
										picker.addOnPositiveButtonClickListener(
											LambdaHolder(
												ReceiverLambda(
													activity,
													27,
												),
												2,
											),
										)

										picker.addOnDismissListener(
											DismissHandler(
												activity,
												3,
											),
										)

										// If show throws, rangeChanged is cleared so a later check
										// can try again.
										runCatching {
											picker.show(
												activity.supportFragmentManager,
												"app_launches_custom_range",
											)
										}.onSuccess {
											if (TintHelper.isCustomTheme(
													activity,
												)
											) {
												// Only with a custom theme, the TaskRunner holding
												// the picker is posted to the decor view, so it runs
												// on a later main-thread pass after show.
												activity.window.decorView
													.post(
														TaskRunner(
															13,
															picker,
															activity,
														),
													)
											}
										}.onFailure {
											activity.rangeChanged =
												false
										}
									}
								}

								else -> {
									// Any other allowed range is stored and the data is reloaded.
									activity.timeRange =
										selected

									activity.refreshData()
								}
							}
						}
					}
				}
			}

			// Usage detail screen: the period comes from the button id rather than from a payload
			// map.
			2 -> {
				if (checked) {
					val activity =
						target as AppUsageDetailActivity

					val selectedPeriod =
						when (viewId) {
							// Any id other than the today, month and year buttons counts as WEEK.
							activity.b.todayButton.id -> UsagePeriod.TODAY
							activity.b.monthButton.id -> UsagePeriod.MONTH
							activity.b.yearButton.id -> UsagePeriod.YEAR
							else -> UsagePeriod.WEEK
						}

					// Without premium_from_play, only TODAY is open; preference mode 0 is
					// MODE_PRIVATE.
					if (
						!activity.getSharedPreferences("cydevex_prefs", 0)
							.getBoolean("premium_from_play", false) &&
						selectedPeriod != UsagePeriod.TODAY
					) {
						// Builds the upgrade prompt; its positive button is wired to a StatsLambda
						// bound to this activity.
						val builder =
							MaterialAlertDialogBuilder(activity)

						builder.setTitle(
							2131953345,
						)

						builder.setMessage(
							2131953344,
						)

						builder.setNegativeButton(
							android.R.string.cancel,
							null,
						)

						builder.setPositiveButton(
							2131953343,
							StatsLambda(
								activity,
								5,
							),
						)

						CydevexHelpers.showStyledDialog(
							builder,
						)

						// Checking the today button moves the toggle selection back to TODAY after
						// the prompt.
						val binding = activity.b

						binding.toggleGroup
							.check(
								binding.todayButton
									.id,
							)
					} else {
						// payload is the package name from the secondary constructor.
						activity.showUsage(
							payload as String,
							selectedPeriod,
						)
					}
				}
			}

			// Most-used apps screen: payload maps view ids to RangePreset, and unmapped ids are
			// ignored.
			3 -> {
				if (checked) {
					val selected =
						(payload as LinkedHashMap<Int, RangePreset>)[viewId]

					if (selected != null) {
						val activity =
							target as MostUsedAppsActivity

						if (selected != activity.timeRange) {
							when {
								// The premium check comes before the CUSTOM check, so without
								// premium, CUSTOM also only shows the prompt.
								selected != RangePreset.TODAY &&
									!activity.getSharedPreferences("cydevex_prefs", 0)
										.getBoolean("premium_from_play", false) -> {
									val builder =
										MaterialAlertDialogBuilder(activity)

									builder.setTitle(
										2131953345,
									)

									builder.setMessage(
										2131953344,
									)

									builder.setNegativeButton(
										android.R.string.cancel,
										null,
									)

									builder.setPositiveButton(
										2131953343,
										ReleaseNoteAction(
											activity,
											3,
										),
									)

									CydevexHelpers.showStyledDialog(
										builder,
									)

									// Refreshes the data without storing the selected range.
									activity.refreshData()
								}

								selected == RangePreset.CUSTOM -> {
									// Uses the same picker flow as the launch screen, guarded by
									// this activity's own rangeChanged flag.
									if (!activity.rangeChanged &&
										!activity.supportFragmentManager.isStateSaved
									) {
										activity.rangeChanged = true

										val now =
											System.currentTimeMillis()
										val s0 =
											activity.customStartMillis
												?: CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0).apply { set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
										val e0 =
											activity.customEndMillis ?: now

										// The preselected range again uses the stored custom start
										// and end, or today's midnight to now, converted to UTC
										// day starts.
										val picker =
											MaterialDatePicker.Builder.dateRangePicker()
												.setTheme(2132018212)
												.setTitleText(2131951777)
												.setSelection(
													Pair(
														MostUsedAppsActivity.utcDayStart(s0),
														MostUsedAppsActivity.utcDayStart(e0),
													),
												)
												.build()

										// Confirm and dismiss handlers are bound to this activity
										// through the kind numbers 1, 4 and 5.
										picker.addOnPositiveButtonClickListener(
											LambdaHolder(
												DateRangeSelectionHandler(
													activity,
													1,
												),
												4,
											),
										)

										picker.addOnDismissListener(
											DismissHandler(
												activity,
												5,
											),
										)

										// The fragment tag is specific to this screen, and a
										// failure to show clears rangeChanged.
										runCatching {
											picker.show(
												activity.supportFragmentManager,
												"most_used_apps_custom_range",
											)
										}.onSuccess {
											if (TintHelper.isCustomTheme(
													activity,
												)
											) {
												activity.window.decorView
													.post(
														TaskRunner(
															13,
															picker,
															activity,
														),
													)
											}
										}.onFailure {
											activity.rangeChanged =
												false
										}
									}
								}

								else -> {
									// Any other range is stored and the data is reloaded.
									activity.timeRange =
										selected

									activity.refreshData()
								}
							}
						}
					}
				}
			}

			else -> {
				// Reached for every kind other than 0 to 3: the screen-unlocks activity with a
				// RangeMode payload map.
				if (checked) {
					val selected =
						(payload as LinkedHashMap<Int, RangeMode>)[viewId]

					if (selected != null) {
						val activity =
							target as ScreenUnlocksActivity

						if (selected != activity.timeRange) {
							when {
								// A range that is not allowed reloads through loadUsageData and
								// keeps timeRange unchanged.
								!activity.isRangeAllowed(selected) ->
									activity.loadUsageData()

								selected == RangeMode.CUSTOM -> {
									if (!activity.isRangeAllowed(
											RangeMode.CUSTOM,
										)
									) {
										activity.loadUsageData()
									} else if (!activity.rangeChanged &&
										!activity.supportFragmentManager.isStateSaved
									) {
										// Blocks further pickers until the flag is cleared.
										activity.rangeChanged = true

										val now =
											System.currentTimeMillis()
										val s0 =
											activity.customStartMillis
												?: CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0).apply { set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
										val e0 =
											activity.customEndMillis ?: now

										val picker =
											MaterialDatePicker.Builder.dateRangePicker()
												.setTheme(2132018212)
												.setTitleText(2131951777)
												.setSelection(
													Pair(
														ScreenUnlocksActivity.utcDayStart(s0),
														ScreenUnlocksActivity.utcDayStart(e0),
													),
												)
												.build()

										// Confirm and dismiss handlers are bound through the kind
										// numbers 0, 5 and 6.
										picker.addOnPositiveButtonClickListener(
											LambdaHolder(
												DateRangeSelectionHandler(
													activity,
													0,
												),
												5,
											),
										)

										picker.addOnDismissListener(
											DismissHandler(
												activity,
												6,
											),
										)

										// Uses a tag specific to this screen, with the same reset
										// on failure.
										runCatching {
											picker.show(
												activity.supportFragmentManager,
												"screen_unlocks_custom_range",
											)
										}.onSuccess {
											if (TintHelper.isCustomTheme(
													activity,
												)
											) {
												activity.window.decorView
													.post(
														TaskRunner(
															13,
															picker,
															activity,
														),
													)
											}
										}.onFailure {
											activity.rangeChanged =
												false
										}
									}
								}

								else -> {
									// A range that is allowed and not CUSTOM is stored, then the
									// usage data is reloaded.
									activity.timeRange =
										selected

									activity.loadUsageData()
								}
							}
						}
					}
				}
			}
		}
	}
}
