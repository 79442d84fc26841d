/*
 * Acts as one Function1 whose behaviour is fixed by the kind code chosen at construction, with one
 * independent branch per code. The branches build BoolNot or NullCheckFunction nodes from
 * parameter lists, start activities, report onboarding and permission state, format or prune
 * preference entries, and read fields from AppEntry and TagMeta values. An instance always runs
 * the same branch. The caller must pass whatever argument type that branch casts to, or the cast
 * throws ClassCastException. No state is kept between calls apart from the kind.
 */
package app.cydevex.function

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.provider.Settings
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import app.applist.AppEntry
import app.handlers.AccessibilityDisclosure
import app.cydevex.mode.TagMeta
import app.cydevex.usage.dayKey
import app.cydevex.usage.fallbackKey
import app.cydevex.util.RangeUtils
import app.cydevex.util2.CydevexHelpers
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import at.solmerel.cydevex.lite.feature.picker.AppPickerActivity
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity
import java.util.Locale

/**
 * The kind selects the branch in invoke; codes 0 to 28 have their own branches, and any other
 * value falls through to the final TagMeta branch.
 */
class SwitchFunction(
    val `kind`: Int
) : Function1<Any?, Any?> {
    /**
     * The first argument is discarded; only the kind is stored.
     */
    constructor(`capture`: Any?, `kind`: Int) : this(`kind`)

    override fun invoke(p1: Any?): Any? {
        when (`kind`) {
            0 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                // The code given to BoolNot is not the kind itself: kinds 0, 1, 2, 3, 4, 5, 6 and
                // 9 pass 0, 6, 2, 3, 9, 12, 11 and 13.
                return BoolNot(0, `base`)
            }
            1 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                return BoolNot(6, `base`)
            }
            2 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                return BoolNot(2, `base`)
            }
            3 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                return BoolNot(3, `base`)
            }
            4 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                return BoolNot(9, `base`)
            }
            5 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                return BoolNot(12, `base`)
            }
            6 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                return BoolNot(11, `base`)
            }
            7 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                // A list of any size other than one is rejected before the element is read, so
                // get(0) below cannot go out of range.
                if (`base`.size != 1) {
                    // Never returns.
                    CydevexHelpers.requiresCheck("IsNull function should have exactly 1 params, but %d were given.", `base`.size)
                }
                // The cast only checks that the element is a Function1, because generic argument
                // types are erased at runtime.
                val `param`: Function1<Any, Any> = `base`.get(0) as Function1<Any, Any>
                // The second argument is 1 here and 0 in the IsNotNull branch, so it is the only
                // thing that separates the two.
                return NullCheckFunction(`param`, 1)
            }
            8 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                if (`base`.size != 1) {
                    // Never returns.
                    CydevexHelpers.requiresCheck("IsNotNull function should have exactly 1 params, but %d were given.", `base`.size)
                }
                val `param`: Function1<Any, Any> = `base`.get(0) as Function1<Any, Any>
                return NullCheckFunction(`param`, 0)
            }
            9 -> {
                val `base`: List<Any?> = p1 as List<Any?>
                // An empty list passes this check, because 0 % 2 is 0.
                if (`base`.size % 2 != 0) {
                    // Never returns.
                    CydevexHelpers.requiresCheck("Function should have even number of params, but %d were given.", `base`.size)
                }
                return BoolNot(13, `base`)
            }
            10 -> {
                // The argument is only type-checked; the result is always a new empty list.
                p1 as Context
                return emptyList<Any?>()
            }
            11 -> {
                val `base`: Map.Entry<Preferences.Key<*>, Any?> = p1 as Map.Entry<Preferences.Key<*>, Any?>
                var `value`: Any
                val `cur`: Any? = `base`.value
                // A ByteArray's toString shows only its identity, so its bytes are joined instead:
                // bytes 1 and 2 give "1, 2".
                if (`cur` is ByteArray) {
                    `value` = `cur`.joinToString(", ")
                } else {
                    `value` = `base`.value.toString()
                }
                // A key named "x" holding 5 yields "  x = 5", with two leading spaces.
                return "  " + `base`.key.name + " = " + `value`
            }
            12 -> {
                val `base`: Activity = p1 as Activity
                `base`.startActivity(Intent(`base`, NfcWriterActivity::class.java))
                return Unit
            }
            13 -> {
                val `base`: Activity = p1 as Activity
                // The extra names the settings section to open, here "blocking".
                `base`.startActivity(
                    (Intent(`base`, ToggleOptionsActivity::class.java)).putExtra(
                        "extra_view_section",
                        "blocking",
                    ),
                )
                return Unit
            }
            14 -> {
                val `base`: Context = p1 as Context
                return OnboardingActivity.countSelectedApps(`base`) > 0
            }
            15 -> {
                val `base`: Activity = p1 as Activity
                // Usage-access settings are opened when setup is reported as needed; otherwise the
                // accessibility disclosure is shown with true.
                if (OnboardingActivity.isSetupNeeded(`base`)) {
                    `base`.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                } else {
                    AccessibilityDisclosure.showAccessibilityDisclosure(`base`, true)
                }
                return Unit
            }
            16 -> {
                val `base`: Context = p1 as Context
                val accessCheck: Boolean
                var usageCheck: Boolean
                // The check used for accessibility depends on whether advanced protection is
                // enabled.
                if (CydevexHelpers.isAdvancedProtectionEnabled(`base`)) {
                    accessCheck = ParcelUtils.isAccessibilityConnected(`base`)
                } else {
                    accessCheck = RangeUtils.checkAccessibility(`base`)
                }
                // Usage-stats permission is queried only when setup is needed; otherwise it counts
                // as false.
                if (OnboardingActivity.isSetupNeeded(`base`)) {
                    val appOps: AppOpsManager = `base`.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                    // Only MODE_ALLOWED counts as granted; checkOpNoThrow returns other modes
                    // instead of throwing.
                    usageCheck = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            Process.myUid(),
                            `base`.getPackageName()) == AppOpsManager.MODE_ALLOWED
                } else {
                    usageCheck = false
                }
                // True when either check passes.
                return accessCheck || usageCheck
            }
            17 -> {
                val `base`: Activity = p1 as Activity
                `base`.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                return Unit
            }
            18 -> {
                val `base`: Context = p1 as Context
                return OnboardingActivity.hasUsageStatsAccess(`base`)
            }
            19 -> {
                val `base`: Activity = p1 as Activity
                `base`.startActivity(
                    (Intent(`base`, AppPickerActivity::class.java)).putExtra(
                        "extra_from_onboarding",
                        true,
                    ),
                )
                return Unit
            }
            20 -> {
                val `base`: Context = p1 as Context
                return OnboardingActivity.countSelectedApps(`base`) > 0
            }
            21 -> {
                val `base`: MutablePreferences = p1 as MutablePreferences
                var `topCount`: Long = 0
                for (`cur` in `base`.asMap().entries) {
                    // Only set-valued entries are pruned; entries of other types are left
                    // unchanged.
                    if (`cur`.value is Set<*>) {
                        val `key`: Preferences.Key<Set<String>> = `cur`.key as Preferences.Key<Set<String>>
                        val `set`: Set<String> = `cur`.value as Set<String>
                        // The day key is derived from the current clock on every iteration.
                        val `today`: String = dayKey(System.currentTimeMillis())
                        // Keep only today's entry; drop sets without it.
                        if (`set`.contains(`today`)) {
                            `base`[`key`] = setOf(`today`)
                            // topCount counts the sets that were kept.
                            `topCount` += 1
                        } else {
                            `base`.remove(`key`)
                        }
                    }
                }
                var `fallback`: Preferences.Key<Long> = fallbackKey
                // If two of three sets contain today's key, each of those two becomes {today}, the
                // third is removed and the fallback key is set to 2; if no set contains it, the
                // fallback key is removed.
                if (`topCount` == 0L) {
                    `base`.remove(`fallback`)
                } else {
                    `base`[`fallback`] = `topCount`
                }
                // The preferences are edited in place, so nothing is returned.
                return null
            }
            22 -> {
                val `base`: AppEntry = p1 as AppEntry
                // True when the entry is not available.
                return !`base`.isAvailable
            }
            23 -> {
                val `base`: AppEntry = p1 as AppEntry
                return `base`.packageName
            }
            24 -> {
                val `base`: String = p1 as String
                // Whitespace-only text counts as blank: "  " gives false.
                return !`base`.isBlank()
            }
            25 -> {
                // The Int is only type-checked and its value is ignored.
                p1 as Int
                return Unit
            }
            26 -> {
                val `base`: Any? = p1
                var isNull = false
                // True only for null; any other value, of any type, gives false.
                if (`base` == null) {
                    isNull = true
                }
                return isNull
            }
            27 -> {
                // Returns its input unchanged.
                return p1
            }
            28 -> {
                val `base`: TagMeta = p1 as TagMeta
                val `name`: String? = `base`.name
                var `result`: String
                if (`name` != null) {
                    // Locale.ROOT keeps lowercasing the same on every device locale.
                    `result` = `name`.lowercase(Locale.ROOT)
                } else {
                    // A missing name maps to "~".
                    `result` = "~"
                }
                return `result`
            }
            else -> {
                // Every kind outside 0 to 28, negative values included, reaches this branch.
                val `in`: TagMeta = p1 as TagMeta
                return `in`.uid
            }
        }
    }
}
