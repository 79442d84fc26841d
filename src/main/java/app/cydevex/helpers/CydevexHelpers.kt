/*
 * Collects stateless helpers as @JvmStatic companion functions on an abstract class whose own
 * abstract hooks are left to subclasses. The larger groups sort SharedPreferences keys into backup
 * Category values, record and clear per-day limit flags, parse SVG path strings into PathSegment
 * arrays, and wrap Android APIs that changed across SDK levels (parcelable lookup, rounded
 * corners, NFC tag-intent status, suppressed exceptions). The limit helpers share the private
 * "cydevex_prefs" file: markLimitReached writes keys built by limitReachedKey from todayKey, and
 * clearLimitReached finds them by that day prefix and escaped package suffix. Smaller pieces cover
 * integer rounding math, pipeline source inspection and file-error messages.
 */
package app.cydevex.helpers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.view.Display
import android.view.RoundedCorner
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import asserts.StateChecks
import app.backup.Category
import checks.ArgumentChecks
import client.ClientOptions
import compat.CompatApi
import credentialerrors.DomException
import credentialerrors.ErrorCodes
import credentialparsing.InvalidTypeException
import androidx.credentials.CreateCredentialRequest
import futures.FutureState
import futures.ListenerNode
import futures.WaiterNode
import graphics.PathSegment
import app.changelog.NfcTagIntentState
import pipeline.Pipeline
import platform.SdkVersion
import reflection.AddSuppressedMethod
import screen.RoundedCornerInfo
import service.ServiceClient
import app.cydevex.util3.CydevexUtils
import source.PipelineSource
import stages.CollectionGroupStage
import stages.CollectionStage
import stages.DocumentsStage
import stages.PipelineStage
import app.statistics.PackageValidator
import app.cydevex.mode.UsagePrefs
import java.io.File
import java.io.IOException
import java.lang.reflect.Method
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashSet
import java.util.Locale

/**
 * Instances carry only abstract hooks; every concrete behaviour sits in the companion, whose
 * functions need no instance and never call these hooks.
 */
abstract class CydevexHelpers {

    /**
     * Abstract hooks: nothing in this class invokes them, so what they do is defined entirely by
     * the subclass.
     */
    abstract fun onFailed(reason: Int)

    abstract fun onTypefaceReady(typeface: Typeface?, flag: Boolean)

    abstract fun setNext(waiter: WaiterNode?, next: WaiterNode?)

    abstract fun setThread(waiter: WaiterNode?, thread: Thread?)

    /**
     * The three update hooks each return a Boolean whose meaning is set by the implementation; the
     * companion never checks it.
     */
    abstract fun updateListeners(future: FutureState?, listener: ListenerNode?): Boolean

    abstract fun updateValue(future: FutureState?, expected: Any?, update: Any?): Boolean

    abstract fun updateWaiters(future: FutureState?, expected: WaiterNode?, update: WaiterNode?): Boolean

    companion object {

        /**
         * Static and mutable, exposed to Java as a plain field; it starts null and nothing in this
         * class assigns it, so readers must handle null.
         */
        @JvmField
        var appContext: Context? = null

        /**
         * Nullable Boolean, so an unset value can be told apart from a stored false.
         */
        @JvmField
        var cachedFlag: Boolean? = null

        /**
         * Attaches exception to e as a suppressed exception. Self-suppression is skipped by
         * identity because Throwable.addSuppressed rejects it with IllegalArgumentException.
         * Exceptions thrown by the reflective invoke propagate to the caller.
         */
        @JvmStatic
        fun addSuppressedCompat(e: Throwable, exception: Throwable) {
            if (e !== exception) {
                // A null SDK value falls through to the else branch, so an unknown level is
                // treated as 19 or newer and the direct call is used.
                val intValue = SdkVersion.value
                // Throwable.addSuppressed is only available from API 19; older platforms go through reflection
                if (intValue != null && intValue < 19) {
                    val method: Method? = AddSuppressedMethod.method
                    // When the reflective handle is null on an old platform, nothing is recorded
                    // and the function returns quietly.
                    if (method != null) {
                        method.invoke(e, exception)
                        return
                    }
                } else {
                    e.addSuppressed(exception)
                    return
                }
            }
        }

        /**
         * Maps a preference key to a backup Category by substring tests checked in a fixed order,
         * first match wins. Examples: "profile_rule_1" contains "profile" and becomes PROFILES
         * before the "profile_rule" test for APP_RULES is reached; "usage_limit_x" becomes
         * APP_RULES before "usage" could make it STATISTICS; "nfc_scan_count" becomes NFC. Every
         * key gets a category, since the last step defaults to APP_PREFERENCES.
         */
        @JvmStatic
        fun categorizePreferenceKey(key: String): Category {
            // Locale.ROOT keeps lowercasing independent of the device locale; under a Turkish
            // default, "UID" would lowercase with a dotless i and miss the "uid" test.
            val lowerKey = key.lowercase(Locale.ROOT)
            if (lowerKey.contains("profile")) {
                return Category.PROFILES
            } else if (!lowerKey.contains("blocked_app") && !lowerKey.contains("allowed_app")
                && !lowerKey.contains("profile_rule") && !lowerKey.contains("usage_limit")
                && !lowerKey.contains("session_limit") && !lowerKey.contains("attempt_limit")
                && !lowerKey.contains("auto_block")
            ) {
                // Matches are substrings anywhere in the key, not whole words, so any key
                // containing "tag" or "uid" is NFC.
                if (!lowerKey.contains("nfc") && !lowerKey.contains("tag") && !lowerKey.contains("uid")) {
                    return if (!lowerKey.contains("notification") && !lowerKey.contains("inbox")) {
                        // Runs after the notification test, so "notification_count" is
                        // NOTIFICATIONS rather than STATISTICS.
                        if (!lowerKey.contains("count") && !lowerKey.contains("runtime")
                            && !lowerKey.contains("usage") && !lowerKey.contains("stat")
                        ) {
                            // This version tests "allow_" with its underscore and only the
                            // specific lock words; categorizeStatKey uses the broader "allow" and
                            // "lock".
                            if (!lowerKey.contains("mode") && !lowerKey.contains("allow_")
                                && !lowerKey.contains("button") && !lowerKey.contains("tile")
                                && !lowerKey.contains("control") && !lowerKey.contains("emergency")
                                && !lowerKey.contains("lock_cydevex") && !lowerKey.contains("uninstall")
                                && !lowerKey.contains("app_lock")
                            ) Category.APP_PREFERENCES else Category.CONTROL_SETTINGS
                        } else {
                            Category.STATISTICS
                        }
                    } else {
                        Category.NOTIFICATIONS
                    }
                } else {
                    return Category.NFC
                }
            } else {
                return Category.APP_RULES
            }
        }

        /**
         * Sorts keys from the statistics store. Exact names come first, then per-day and
         * per-counter prefixes go to STATISTICS, then a cascade like categorizePreferenceKey runs
         * but with "temp_disable" added to NFC, broader control words and no count/usage/stat
         * step. So "foo_count" is APP_PREFERENCES here but STATISTICS in categorizePreferenceKey.
         */
        @JvmStatic
        fun categorizeStatKey(key: String): Category {
            val lowerKey = key.lowercase(Locale.ROOT)
            // Exact names win over every later test, so "usage_insights_ignored_packages" is
            // STATISTICS, which isIgnoredForInsights also reads.
            if (lowerKey == "usage_insights_ignored_packages") {
                return Category.STATISTICS
            } else if (lowerKey == "app_picker_hidden_packages") {
                return Category.APP_RULES
            } else if (lowerKey.startsWith("feature_access_")) {
                return Category.CONTROL_SETTINGS
            } else if (!lowerKey.startsWith("usage_day_") && !lowerKey.startsWith("profile_usage_day_")
                && !lowerKey.startsWith("blocked_ms_") && !lowerKey.startsWith("blocked_count_")
                && !lowerKey.startsWith("blocked_attempt_") && !lowerKey.startsWith("open_count_")
                && !lowerKey.startsWith("app_launch_count_") && !lowerKey.startsWith("screen_unlock_sessions_")
                && !lowerKey.startsWith("cydevex_active_day_ms_")
                && !lowerKey.startsWith("cydevex_active_day_sessions_")
                && !(lowerKey == "cydevex_active_overall_ms") && !lowerKey.startsWith("nfc_scan_count_")
                && !lowerKey.startsWith("emergency_unlock_count_") && !lowerKey.startsWith("limit_hit_count_")
                && !lowerKey.startsWith("limit_reached_") && !lowerKey.startsWith("temp_enable_count_")
            ) {
                if (lowerKey.contains("profile")) {
                    return Category.PROFILES
                } else if (!lowerKey.contains("blocked_app") && !lowerKey.contains("allowed_app")
                    && !lowerKey.contains("profile_rule") && !lowerKey.contains("usage_limit")
                    && !lowerKey.contains("session_limit") && !lowerKey.contains("attempt_limit")
                    && !lowerKey.contains("auto_block")
                ) {
                    // "temp_disable" joins the NFC group here only.
                    if (!lowerKey.contains("nfc") && !lowerKey.contains("tag") && !lowerKey.contains("uid")
                        && !lowerKey.contains("temp_disable")
                    ) {
                        return if (!lowerKey.contains("notification") && !lowerKey.contains("inbox")) {
                            // "lock" and "allow" are plain substrings here, so any key mentioning
                            // them is CONTROL_SETTINGS.
                            if (!lowerKey.contains("switch_mode") && !lowerKey.contains("mode")
                                && !lowerKey.contains("allow") && !lowerKey.contains("button")
                                && !lowerKey.contains("tile") && !lowerKey.contains("control")
                                && !lowerKey.contains("emergency") && !lowerKey.contains("lock")
                                && !lowerKey.contains("uninstall")
                            ) Category.APP_PREFERENCES else Category.CONTROL_SETTINGS
                        } else {
                            Category.NOTIFICATIONS
                        }
                    } else {
                        return Category.NFC
                    }
                } else {
                    return Category.APP_RULES
                }
            } else {
                return Category.STATISTICS
            }
        }

        /**
         * Integer division rounded toward positive infinity. Example 7/2: quotient 3, remainder 1,
         * operands share a sign, so 4. Example -7/2: truncation already gives -3, which is
         * ceil(-3.5), so it is kept. Int.MIN_VALUE / -1 has remainder 0 and returns Int.MIN_VALUE
         * through wrap-around. A zero divisor throws ArithmeticException.
         */
        @JvmStatic
        fun ceilDiv(dividend: Int, divisor: Int): Int {
            // The mode is the constant CEILING, so only that case of the when decides the result;
            // the others keep the general rounding table.
            val mode: RoundingMode = RoundingMode.CEILING
            if (divisor != 0) {
                val quotient: Int = dividend / divisor
                // Because / truncates toward zero, the remainder carries the dividend's sign and
                // is non-zero exactly when rounding is needed.
                val remainder: Int = dividend - divisor * quotient
                if (remainder != 0) {
                    // +1 when the operands share a sign, -1 otherwise
                    val signum = (dividend xor divisor) shr 31 or 1
                    when (mode) {
                        RoundingMode.UNNECESSARY -> {
                            if (remainder != 0) {
                                throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                            }
                            return quotient
                        }
                        RoundingMode.DOWN -> return quotient
                        RoundingMode.FLOOR -> return if (signum < 0) quotient + signum else quotient
                        RoundingMode.UP -> return quotient + signum
                        // A positive true quotient was truncated downward and needs +1; a negative
                        // one was truncated upward, which is already the ceiling.
                        RoundingMode.CEILING -> return if (signum > 0) quotient + signum else quotient
                        RoundingMode.HALF_DOWN,
                        RoundingMode.HALF_UP,
                        RoundingMode.HALF_EVEN -> {
                            val absRemainder: Int = Math.abs(remainder)
                            // Equals 2|r| - |d|: zero at an exact half, positive when the
                            // remainder is more than half the divisor.
                            val comparison: Int = absRemainder - (Math.abs(divisor) - absRemainder)
                            if (comparison == 0) {
                                return quotient
                            }
                            return if (comparison > 0) quotient + signum else quotient
                        }
                        else -> throw AssertionError()
                    }
                } else {
                    return quotient
                }
            } else {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Accepts 2 through 36 inclusive, the radix range Character.digit and Integer.parseInt
         * support. For 37 the message reads "radix 37 was not in valid range 2..36", since an
         * IntRange prints as 2..36.
         */
        @JvmStatic
        fun checkRadix(radix: Int) {
            if (!(2 <= radix && radix < 37)) {
                throw IllegalArgumentException(
                    StringBuilder("radix ").append(radix).append(" was not in valid range ")
                        .append(2..36)
                        .toString()
                )
            }
        }

        /**
         * Removes today's limit-reached flags for a package under every prefix. A key written by
         * limitReachedKey for package "com.a_b" ends with "_com.a__b", which the suffix test here
         * matches. Flags from earlier days stay. A blank package does nothing.
         */
        @JvmStatic
        fun clearLimitReached(context: Context, packageName: String) {
            if (!packageName.isBlank()) {
                val day: Int = todayKey()
                val prefix: String = "limit_reached_" + day + "_"
                val sanitizedPackage: String = "_" + packageName.replace("_", "__")
                val prefs: SharedPreferences = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                // Iterates a snapshot of all keys, so removals are collected first and applied
                // through one editor afterwards.
                val allKeys: Iterable<String> = prefs.all.keys
                val toRemove = ArrayList<String>()
                for (key in allKeys) {
                    if (key.startsWith(prefix) && key.endsWith(sanitizedPackage)) {
                        toRemove.add(key)
                    }
                }
                val editor: SharedPreferences.Editor = prefs.edit()
                // Older keys stored the package name without escaping
                editor.remove("limit_reached_" + day + "_" + packageName)
                for (key in toRemove) {
                    editor.remove(key)
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after sees the flags gone.
                editor.apply()
            }
        }

        /**
         * Copies into an array of exactly newLength, truncating or padding with 0f: (2, [1,2,3])
         * gives [1,2] and (4, [1]) gives [1,0,0,0]. A negative newLength throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun copyFloatArray(newLength: Int, original: FloatArray): FloatArray {
            if (newLength >= 0) {
                val originalLength: Int = original.size
                if (originalLength >= 0) {
                    val n: Int = Math.min(newLength, originalLength)
                    val result = FloatArray(newLength)
                    System.arraycopy(original, 0, result, 0, n)
                    return result
                } else {
                    throw ArrayIndexOutOfBoundsException()
                }
            } else {
                throw IllegalArgumentException()
            }
        }

        /**
         * Builds a new array of the same length and order, each element a new PathSegment
         * constructed from the input element at that index.
         */
        @JvmStatic
        fun copyPathSegments(segments: Array<PathSegment>): Array<PathSegment> {
            return Array(segments.size) { index -> PathSegment(segments[index]) }
        }

        /**
         * Compares two chars, optionally ignoring case. Equal chars return true at once, without
         * case conversion. The second comparison on lowercased forms catches characters whose
         * uppercase forms differ but lowercase forms agree.
         */
        @JvmStatic
        fun equalsIgnoreCaseChar(value: Char, other: Char, ignoreCase: Boolean): Boolean {
            return if (value == other) true else if (!ignoreCase) false else {
                val char1: Char = Character.toUpperCase(value)
                val char2: Char = Character.toUpperCase(other)
                char1 == char2 || Character.toLowerCase(char1) == Character.toLowerCase(char2)
            }
        }

        /**
         * Returns the canonical path of the first stage when the pipeline's source is a
         * collection, otherwise null. An empty stage list fails the state assertion instead of
         * returning null.
         */
        @JvmStatic
        fun getCollectionPath(pipeline: Pipeline): String? {
            if (getPipelineSource(pipeline) === PipelineSource.COLLECTION) {
                val stages = pipeline.stages
                StateChecks.assertState(!stages.isEmpty(), "Pipeline source is Collection but stages are empty.")
                val firstStage: PipelineStage = stages.first() as PipelineStage
                if (firstStage is CollectionStage) {
                    return firstStage.path.canonicalString()
                }
            }
            return null
        }

        /**
         * Returns canonical strings of the first stage's documents in their stored order; a
         * documents stage with no documents gives an empty array, while any other source gives
         * null.
         */
        @JvmStatic
        fun getDocumentPaths(pipeline: Pipeline): Array<String>? {
            if (getPipelineSource(pipeline) === PipelineSource.DOCUMENTS) {
                val stages = pipeline.stages
                StateChecks.assertState(!stages.isEmpty(), "Pipeline source is Documents but stages are empty.")
                val firstStage: PipelineStage = stages.first() as PipelineStage
                if (firstStage is DocumentsStage) {
                    val documents = firstStage.documents
                    val paths = ArrayList<String>(documents.size)
                    for (document in documents) {
                        paths.add(document.canonicalString())
                    }
                    return paths.toTypedArray()
                }
            }
            return null
        }

        /**
         * Reads "included_categories" as either a List or a Set. Non-string entries and strings
         * Category.fromKey rejects are dropped; each survivor is stored as its category's own key,
         * duplicates collapse and first-seen order is kept. A missing value or any other type
         * gives null, while a list with no valid entries gives an empty set, so callers can tell
         * absent from empty.
         */
        @JvmStatic
        fun getIncludedCategories(payload: Map<String, *>): LinkedHashSet<String>? {
            val value: Any? = payload["included_categories"]
            if (value != null) {
                if (value is List<*>) {
                    return value.filterIsInstance<String>()
                        .mapNotNull { Category.fromKey(it) }
                        .mapTo(LinkedHashSet()) { it.key }
                }
                if (value is Set<*>) {
                    return value.filterIsInstance<String>()
                        .mapNotNull { Category.fromKey(it) }
                        .mapTo(LinkedHashSet()) { it.key }
                }
            }
            return null
        }

        /**
         * Reports whether NFC tag intents reach this app. Priority: no adapter gives UNKNOWN; an
         * explicit NOT_ALLOWED wins even when NFC is off; otherwise a disabled adapter gives
         * NFC_DISABLED; otherwise the looked-up state, or ALLOWED when the lookup found nothing.
         * On API 36+ a failed lookup gives UNKNOWN, which passes through; below 36 a failed lookup
         * gives null and therefore ALLOWED.
         */
        @JvmStatic
        fun getNfcTagIntentStatus(context: Context): NfcTagIntentState {
            // getDefaultAdapter returns null on devices without NFC; runCatching also turns any
            // thrown exception into the same early UNKNOWN.
            val adapter: NfcAdapter = runCatching { NfcAdapter.getDefaultAdapter(context) }.getOrNull()
                ?: return NfcTagIntentState.UNKNOWN
            var state: NfcTagIntentState? = null
            if (Build.VERSION.SDK_INT >= 36) {
                state = runCatching {
                    // Methods are looked up by name through reflection; a missing one throws
                    // NoSuchMethodException, caught by runCatching as UNKNOWN. If the preference
                    // feature is not reported as supported, the app is treated as allowed.
                    if (adapter.javaClass.getMethod("isTagIntentAppPreferenceSupported").invoke(adapter) != true) {
                        NfcTagIntentState.ALLOWED
                    } else if (adapter.javaClass.getMethod("isTagIntentAllowed").invoke(adapter) == true) {
                        NfcTagIntentState.ALLOWED
                    } else {
                        NfcTagIntentState.NOT_ALLOWED
                    }
                }.getOrDefault(NfcTagIntentState.UNKNOWN)
            } else {
                val packageName: String = context.packageName
                // Before API 36 the tag intent preference is only reachable through hidden methods
                val preferenceSupported: Any? = runCatching {
                    val supportedMethod: Method? = adapter.javaClass.methods.firstOrNull {
                        it.name == "isTagIntentAppPreferenceSupported" && it.parameterTypes.isEmpty()
                    }
                    supportedMethod?.invoke(adapter)
                }.getOrNull()

                // Only an explicit false skips the lookup; a missing method, a failed call or a
                // non-Boolean result counts as supported and the lookup is tried.
                if ((preferenceSupported as? Boolean) != false) {
                    state = runCatching {
                        // Falls back to user 0 when the hidden UserHandle.myUserId call is
                        // unavailable or returns a non-Int.
                        val userId: Int = runCatching {
                            val myUserId: Method = Class.forName("android.os.UserHandle").getDeclaredMethod("myUserId")
                            myUserId.isAccessible = true
                            myUserId.invoke(null) as? Int
                        }.getOrNull() ?: 0
                        // Picks the overload taking exactly one primitive int, so overloads with
                        // other parameters are ignored.
                        val preferenceMethod: Method? = adapter.javaClass.methods.firstOrNull {
                            it.name == "getTagIntentAppPreferenceForUser"
                                    && it.parameterTypes.size == 1
                                    && it.parameterTypes[0] == Int::class.javaPrimitiveType
                        }
                        var result: NfcTagIntentState? = null
                        if (preferenceMethod != null) {
                            val preferences = preferenceMethod.invoke(adapter, userId) as? Map<*, *>
                            if (preferences != null) {
                                // A package missing from the map, or mapped to a non-Boolean,
                                // leaves result null, which later becomes ALLOWED if NFC is on.
                                val allowed = preferences[packageName] as? Boolean
                                if (allowed != null) {
                                    result = if (allowed) NfcTagIntentState.ALLOWED else NfcTagIntentState.NOT_ALLOWED
                                }
                            }
                        }
                        result
                    }.getOrNull()
                }
            }

            if (state == NfcTagIntentState.NOT_ALLOWED) {
                return NfcTagIntentState.NOT_ALLOWED
            }

            // A failure reading isEnabled counts as disabled.
            val enabled: Boolean = runCatching { adapter.isEnabled }.getOrDefault(false)
            if (!enabled) {
                return NfcTagIntentState.NFC_DISABLED
            }
            return state ?: NfcTagIntentState.ALLOWED
        }

        /**
         * On Android 14+ delegates to the typed lookup through CompatApi. Older levels use the
         * untyped getParcelable and keep the value only when it is an instance of cls, so a wrong
         * type or a missing key gives null instead of a ClassCastException.
         */
        @JvmStatic
        fun getParcelableCompat(bundle: Bundle, key: String, cls: Class<*>): Any? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return CompatApi.getParcelable(bundle, key, cls)
            }
            val parcelable: Parcelable? = bundle.getParcelable(key)
            return if (cls.isInstance(parcelable)) parcelable else null
        }

        /**
         * Same scheme as getParcelableCompat, applied to Intent extras.
         */
        @JvmStatic
        fun getParcelableExtraCompat(intent: Intent, key: String, cls: Class<*>): Any? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return CompatApi.getParcelableExtra(intent, key, cls)
            }
            val parcelableExtra: Parcelable? = intent.getParcelableExtra(key)
            return if (cls.isInstance(parcelableExtra)) parcelableExtra else null
        }

        /**
         * Classifies a pipeline by the runtime type of its first stage: collection, collection
         * group, documents, or UNKNOWN for any other stage type. An empty stage list fails the
         * assertion, and a first element that is not a PipelineStage throws ClassCastException at
         * the cast.
         */
        @JvmStatic
        fun getPipelineSource(pipeline: Pipeline): PipelineSource {
            val stages = pipeline.stages
            StateChecks.assertState(!stages.isEmpty(), "Pipeline must have at least one stage to determine its source.")
            val firstStage: PipelineStage = stages.first() as PipelineStage
            return if (firstStage is CollectionStage) PipelineSource.COLLECTION else (if (firstStage is CollectionGroupStage) PipelineSource.COLLECTION_GROUP else (if (firstStage is DocumentsStage) PipelineSource.DOCUMENTS else PipelineSource.UNKNOWN))
        }

        /**
         * Returns null below API 31 or when the display has no rounded corner at that position.
         * The platform position constants 0 to 3 (top-left, top-right, bottom-right, bottom-left)
         * are carried over unchanged, and any other value throws IllegalArgumentException.
         */
        @JvmStatic
        fun getRoundedCornerInfo(display: Display, position: Int): RoundedCornerInfo? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val corner: RoundedCorner? = display.getRoundedCorner(position)
                if (corner != null) {
                    val cornerPosition: Int = corner.position
                    val mappedPosition: Int
                    if (cornerPosition == 0) {
                        mappedPosition = 0
                    } else if (cornerPosition == 1) {
                        mappedPosition = 1
                    } else if (cornerPosition == 2) {
                        mappedPosition = 2
                    } else {
                        if (cornerPosition != 3) {
                            throw IllegalArgumentException("Invalid position: $cornerPosition")
                        }
                        mappedPosition = 3
                    }
                    return RoundedCornerInfo(mappedPosition, corner.radius, corner.center)
                }
            }
            return null
        }

        /**
         * An input type of 0 is InputType.TYPE_NULL, under which the field takes no keyboard
         * input.
         */
        @JvmStatic
        fun hasInputType(text: EditText): Boolean {
            return text.inputType != 0
        }

        /**
         * Wraps the original IOException as the cause of a new one whose message adds the
         * canonical path and free bytes. The concatenated string is built before append, so if
         * canonicalPath throws nothing partial is added and the fallback text is used instead;
         * freeSpace reads 0 for a path that does not exist.
         */
        @JvmStatic
        fun inoperableFileException(file: File, exception: IOException): IOException {
            val builder = StringBuilder("Inoperable file:")
            try {
                builder.append(" canonical[" + file.canonicalPath + "] freeSpace[" + file.freeSpace + "]")
            } catch (e: IOException) {
                builder.append(" failed to attach additional metadata")
            }
            return IOException(builder.toString(), exception)
        }

        @JvmStatic
        fun isBlankChar(value: Char): Boolean {
            // isWhitespace excludes no-break spaces such as U+00A0 while isSpaceChar includes
            // them, and isSpaceChar misses tab and newline; together they cover both.
            return Character.isWhitespace(value) || Character.isSpaceChar(value)
        }

        /**
         * True when the trimmed package is excluded by PackageValidator or appears exactly in the
         * "usage_insights_ignored_packages" set. A blank name returns false unless the validator
         * excludes it. ensureLoaded runs before getStringSet so the set is read from loaded
         * storage.
         */
        @JvmStatic
        fun isIgnoredForInsights(context: Context, packageName: String): Boolean {
            val normalizedPackage: String = packageName.trim()
            if (PackageValidator.isExcluded(normalizedPackage)) {
                return true
            } else {
                val targetPackage: String? = normalizedPackage.trim().takeUnless { it.isBlank() }
                if (targetPackage == null) {
                    return false
                } else {
                    CydevexUtils.ensureLoaded(context)
                    val ignoredPackages = CydevexUtils.getStringSet(context, "usage_insights_ignored_packages")
                    if (ignoredPackages.isEmpty()) {
                        return false
                    }
                    return ignoredPackages.any { it == targetPackage }
                }
            }
        }

        /**
         * Appends the decimal suffix to the prefix: ("open_count_", 7) gives "open_count_7". Note
         * the argument order, suffix first.
         */
        @JvmStatic
        fun keyWithSuffix(suffix: Int, prefix: String): String {
            return prefix + suffix
        }

        /**
         * Example: prefix "daily_cap" and package "com.x_y" give "limit_reached_", the day key,
         * then "_daily__cap_com.x__y". clearLimitReached relies on this exact layout.
         */
        @JvmStatic
        fun limitReachedKey(dateKey: Int, prefix: String, packageName: String): String {
            // Underscores are doubled so the parts stay separable
            return "limit_reached_" + dateKey + '_' + prefix.replace("_", "__") + '_' + packageName.replace("_", "__")
        }

        /**
         * Base-2 logarithm of a positive Int. Rounding is the constant UNNECESSARY, so x must be a
         * power of two: 8 gives 3, 1 gives 0, 6 throws ArithmeticException, and x of 0 or less
         * throws IllegalArgumentException.
         */
        @JvmStatic
        fun log2Rounded(x: Int): Int {
            val rounding: RoundingMode = RoundingMode.UNNECESSARY
            if (x > 0) {
                when (rounding) {
                    RoundingMode.UNNECESSARY -> {
                        // x and (x - 1) clears the lowest set bit, leaving zero only for a
                        // single-bit value: 8 and 7 is 0, 6 and 5 is 4.
                        if (!(x > 0 && (x and (x - 1)) == 0)) {
                            throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                        }
                    }
                    RoundingMode.DOWN,
                    RoundingMode.FLOOR -> {
                    }
                    RoundingMode.UP,
                    RoundingMode.CEILING -> return 32 - Integer.numberOfLeadingZeros(x - 1)
                    RoundingMode.HALF_DOWN,
                    RoundingMode.HALF_UP,
                    RoundingMode.HALF_EVEN -> {
                        val leadingZeros: Int = Integer.numberOfLeadingZeros(x)
                        // -1257966797 is 0xB504F333 unsigned, floor(sqrt(2) * 2^31)
                        return 31 - leadingZeros + (((-1257966797 ushr leadingZeros) - x) ushr 31)
                    }
                    else -> throw AssertionError()
                }
                // The exact result is the index of the highest set bit: for 8, 31 - 28 = 3.
                return 31 - Integer.numberOfLeadingZeros(x)
            } else {
                throw IllegalArgumentException("x ($x) must be > 0")
            }
        }

        /**
         * Records that a limit was hit today for a prefix and package, counting each pair once per
         * day. Blank prefix or package does nothing. The daily counter is bumped only while the
         * flag is unset, then the flag is set, so repeat calls the same day leave the count alone
         * until clearLimitReached removes the flag.
         */
        @JvmStatic
        fun markLimitReached(service: Context, prefix: String, packageName: String) {
            if (!prefix.isBlank() && !packageName.isBlank()) {
                val prefs: SharedPreferences = service.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                val dateKey: Int = todayKey()
                val key: String = limitReachedKey(dateKey, prefix, packageName)
                // Count the hit only the first time the limit is reached today
                if (!prefs.getBoolean(key, false)) {
                    // getSharedPreferences returns the same cached instance for the same name, so
                    // this reads the same data as prefs.
                    val prefs2: SharedPreferences = service.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                    val cal: Calendar = Calendar.getInstance()
                    val dkHits: String = "limit_hit_count_" + UsagePrefs.dayKey(cal)
                    // Reading through Number accepts a stored Int or Long; a missing or
                    // non-numeric value counts as 0.
                    val current: Int = (prefs2.all[dkHits] as? Number)?.toInt() ?: 0
                    val editor: SharedPreferences.Editor = prefs2.edit()
                    // current + 1 widens to Long, so the counter is stored as a Long; reading it
                    // back with getInt would throw ClassCastException.
                    editor.putLong(dkHits, current + 1.toLong())
                    editor.apply()
                }

                // Written after the counter, with a separate apply(); the two edits are not one
                // atomic change.
                val flagEditor: SharedPreferences.Editor = prefs.edit()
                flagEditor.putBoolean(key, true)
                flagEditor.apply()
            }
        }

        /**
         * Splits an SVG path string at command letters and turns each piece into a PathSegment of
         * its letter and numbers. Trace "M10,20L30-5z": "M10,20" gives M [10,20], "L30-5" gives L
         * [30,-5], and the trailing "z" is added by the check after the loop. An empty string
         * gives an empty array; a malformed number throws RuntimeException naming the segment.
         */
        @JvmStatic
        fun parseSvgPath(path: String): Array<PathSegment> {
            val segments = ArrayList<PathSegment>()
            var start = 0
            var end = 1
            while (end < path.length) {
                // Advance to the next command letter; 'e' and 'E' belong to exponents
                while (end < path.length) {
                    val c: Char = path[end]
                    // Char minus Char is an Int, and the product of the two differences is zero or
                    // negative only when c lies between the two letters, inclusive.
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                        break
                    }
                    end++
                }
                // Trims spaces and control characters at both ends, so the first remaining
                // character is taken as the command letter.
                val segment: String = path.substring(start, end).trim { it <= ' ' }
                if (segment.isNotEmpty()) {
                    val values: FloatArray
                    // Close-path commands take no numbers.
                    if (segment[0] != 'z' && segment[0] != 'Z') {
                        values = try {
                            // Sized to the segment length, an upper bound since every stored
                            // number takes at least one character; copyFloatArray later trims it
                            // to count.
                            val results = FloatArray(segment.length)
                            val length: Int = segment.length
                            var count = 0
                            var startPosition = 1
                            while (startPosition < length) {
                                var previousIsExponent = false
                                var seenDot = false
                                var foundSeparator = false
                                // The separator itself starts the next number ('-' or a second '.')
                                var separatorStartsNumber = false
                                var index: Int = startPosition
                                while (index < segment.length) {
                                    val ch: Char = segment[index]
                                    if (ch != ' ') {
                                        if (ch != 'E' && ch != 'e') {
                                            when (ch) {
                                                ',' -> {
                                                    previousIsExponent = false
                                                    foundSeparator = true
                                                }
                                                '-' -> {
                                                    // A minus starts a new number unless it is the first
                                                    // character of the token or follows an exponent
                                                    // letter, so "1e-3" stays one number.
                                                    if (index != startPosition && !previousIsExponent) {
                                                        previousIsExponent = false
                                                        foundSeparator = true
                                                        separatorStartsNumber = true
                                                    } else {
                                                        previousIsExponent = false
                                                    }
                                                }
                                                '.' -> {
                                                    // A second dot starts a new number, so ".5.5" yields
                                                    // 0.5 and 0.5.
                                                    if (!seenDot) {
                                                        previousIsExponent = false
                                                        seenDot = true
                                                    } else {
                                                        previousIsExponent = false
                                                        foundSeparator = true
                                                        separatorStartsNumber = true
                                                    }
                                                }
                                                else -> previousIsExponent = false
                                            }
                                        } else {
                                            previousIsExponent = true
                                        }
                                    } else {
                                        previousIsExponent = false
                                        foundSeparator = true
                                    }
                                    if (foundSeparator) {
                                        break
                                    }
                                    index++
                                }
                                // An empty token between two separators, as in "10, 20", stores
                                // nothing.
                                if (startPosition < index) {
                                    // A token such as a lone "-" makes toFloat throw
                                    // NumberFormatException, rethrown below with the segment text.
                                    results[count] = segment.substring(startPosition, index).toFloat()
                                    count++
                                }
                                // When the separator belongs to the next number ('-' or a second
                                // '.'), scanning restarts on it; otherwise it is skipped.
                                startPosition = if (separatorStartsNumber) index else index + 1
                            }
                            copyFloatArray(count, results)
                        } catch (e: NumberFormatException) {
                            throw RuntimeException("error in parsing \"$segment\"", e)
                        }
                    } else {
                        values = FloatArray(0)
                    }
                    segments.add(PathSegment(segment[0], values))
                }
                start = end
                end++
            }

            // A path ending in a single command letter leaves the outer loop before that letter is
            // handled, so it is added here with no numbers.
            if (end - start == 1 && start < path.length) {
                segments.add(PathSegment(path[start], FloatArray(0)))
            }

            return segments.toTypedArray()
        }

        /**
         * Throws NullPointerException with the given message, which may be null. It returns Unit
         * without a contract, so callers get no smart cast afterwards.
         */
        @JvmStatic
        fun requireNonNull(value: Any?, message: String?) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * Stores surrounding text and selection under the EditorInfoCompat extras keys so an input
         * method reading through EditorInfoCompat finds them. Extras are created if absent. The
         * text is copied into a SpannableStringBuilder, so later edits to the caller's text do not
         * show; null text stores null. Selection values are stored as given, without checks.
         */
        @JvmStatic
        fun setSurroundingText(info: EditorInfo, text: CharSequence?, selectionHead: Int, selectionEnd: Int) {
            if (info.extras == null) {
                info.extras = Bundle()
            }
            val surroundingText: SpannableStringBuilder? = if (text != null) SpannableStringBuilder(text) else null
            info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", surroundingText)
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead)
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
        }

        /**
         * Returns the local date as a yyyymmdd integer. MONTH is zero-based, hence the +1. The
         * fifth of January gives year * 10000 + 105.
         */
        @JvmStatic
        fun todayKey(): Int {
            // Calendar.getInstance uses the default time zone, so the key changes at local
            // midnight.
            val cal: Calendar = Calendar.getInstance()
            return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH)
        }

        /**
         * Maps an exception to a credential-creation exception. A DomException becomes a new one
         * whose type is the fixed prefix plus the request type; an ErrorCodes becomes a new
         * ErrorCodes for the request; any other exception throws InvalidTypeException. The message
         * is reused, but the original exception is not attached as a cause.
         */
        @JvmStatic
        @Throws(InvalidTypeException::class)
        fun toCreateCredentialException(
            request: CreateCredentialRequest,
            errorMessage: String,
            exception: Exception
        ): Exception {
            if (exception is DomException) {
                val type: String = "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/" + request.type
                val result = DomException(type, errorMessage)
                if (type.length <= 0) {
                    throw IllegalArgumentException("type must not be empty")
                }
                return result
            }
            if (exception !is ErrorCodes) {
                throw InvalidTypeException()
            }
            return ErrorCodes(request, errorMessage)
        }

        /**
         * Inspects the parent directory (missing, a plain file, readable, writable), but every
         * case returns inoperableFileException(file, exception), so the message and cause never
         * depend on which case matched.
         */
        @JvmStatic
        fun diagnoseFileException(file: File, exception: IOException): IOException {
            val parent: File? = file.parentFile
            if (parent == null) {
                return inoperableFileException(file, exception)
            } else if (!parent.exists()) {
                return inoperableFileException(file, exception)
            } else if (parent.isFile) {
                if (parent.canRead()) {
                    if (parent.canWrite()) {
                        return inoperableFileException(file, exception)
                    } else {
                        return inoperableFileException(file, exception)
                    }
                } else {
                    if (parent.canWrite()) {
                        return inoperableFileException(file, exception)
                    } else {
                        return inoperableFileException(file, exception)
                    }
                }
            } else {
                if (parent.canRead()) {
                    if (parent.canWrite()) {
                        return inoperableFileException(file, exception)
                    } else {
                        return inoperableFileException(file, exception)
                    }
                } else {
                    if (parent.canWrite()) {
                        return inoperableFileException(file, exception)
                    } else {
                        return inoperableFileException(file, exception)
                    }
                }
            }
        }

        /**
         * Each call creates a new ServiceClient with default ClientOptions; the context is passed
         * to ArgumentChecks.verify first.
         */
        @JvmStatic
        fun createClient(context: Context): ServiceClient {
            ArgumentChecks.verify(context)
            return ServiceClient(context, ClientOptions())
        }
    }
}
