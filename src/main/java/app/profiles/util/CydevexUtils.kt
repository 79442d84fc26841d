/*
 * Collects static helpers for preferences, notifications, theming, motion, shortcuts, tracing,
 * channels, backups and path encoding, plus an abstract base whose insert runs one prepared SQL
 * statement per entity. Several helpers share preference keys built from a profile and package
 * name, and getOpenCount and getAttemptLimit migrate values stored under older keys or types as
 * they read them. resolveMotionEasing relies on isCallOf and parseControlPoint,
 * parseStatisticsBackup relies on parseRows and checkBackupCount, and encodeResourcePath and
 * decodeResourcePath are inverse formats. Companion fields cache a shortcut saver, a shortcut
 * listener list and reflected trace members across calls for the life of the process.
 */
package app.profiles.util

import android.animation.TimeInterpolator
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.BitmapFactory
import android.graphics.Path
import android.nfc.Tag
import android.os.Build
import android.os.Looper
import android.os.PersistableBundle
import android.os.SystemClock
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewParent
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView

import androidx.core.graphics.drawable.IconCompat


import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompatSaver
import androidx.core.graphics.PathParser
import androidx.core.provider.FontRequest
import androidx.core.util.Preconditions
import androidx.core.view.WindowCompat
import androidx.dynamicanimation.animation.SpringForce
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.preference.PreferenceManager
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.common.IndexedFunction
import app.common.Outlines
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import app.guard.AttemptKeyFilter
import app.guard.KeyPrefixFunction
import app.rules.ProfileRules
import app.statistics.Snapshot
import app.statistics.StatEventEntity
import app.statistics.StatMetadataEntity
import app.statistics.StatSessionEntity
import app.statistics.StatValueEntity
import app.billing.ActivityTask
import app.usage.UsageChecks
import app.util.ParcelUtils
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.material.color.DynamicColors
import com.google.android.material.resources.MaterialAttributes
import com.google.firebase.components.DependencyCycleException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import standin.components.ComponentNode
import standin.components.ComponentSpec
import standin.components.Dependent
import app.version.LibraryVersion
import standin.firestore.BasePath
import standin.firestore.FieldFilter
import standin.firestore.FieldPath
import standin.firestore.IndexSegment
import standin.firestore.OrderBy
import standin.firestore.ResourcePath
import standin.room.RoomDatabaseState
import standin.room.TransactionKeyElement
import standin.room.transactionRunner
import standin.shortcuts.ShortcutSpec

import kotlinx.coroutines.runBlocking

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.ByteArrayInputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Base64
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Subclasses supply parseResult, bind, createIntent and createQuery; insert combines createQuery
 * and bind, while the remaining open members return defaults or throw.
 */
abstract class CydevexUtils {

    /**
     * Maps an activity result code and optional intent to a result value whose shape each subclass
     * defines.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): Any?

    abstract fun bind(statement: SQLiteStatement, entity: Any)

    /**
     * Forwards to buildClient after casting both callbacks to the internal listener interfaces; a
     * callback object that does not implement them fails here with a ClassCastException.
     */
    open fun createClient(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        options: Any?,
        connectionCallbacks: GoogleApiClient.ConnectionCallbacks,
        connectionFailedListener: GoogleApiClient.OnConnectionFailedListener
    ): Api.Client =
        buildClient(context, looper, settings, options, connectionCallbacks as ConnectionCallbacks, connectionFailedListener as OnConnectionFailedListener)

    /**
     * The default throws, so any subclass reached through createClient must override this.
     */
    open fun buildClient(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        options: Any?,
        connectionCallbacks: ConnectionCallbacks,
        connectionFailedListener: OnConnectionFailedListener
    ): Api.Client {
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    /**
     * Builds the intent that launches the activity for the given input; parseResult later reads
     * what that activity returns.
     */
    abstract fun createIntent(context: Context, input: Any?): Intent

    /**
     * Returns the SQL that insert prepares once and reuses for every entity; bind must fill its
     * placeholders.
     */
    abstract fun createQuery(): String

    /**
     * Returning null means there is no immediate result, so the caller goes on to launch the
     * intent from createIntent.
     */
    open fun getSynchronousResult(context: Context, input: Any?): ActivityResultContract.SynchronousResult<*>? = null

    /**
     * A null iterable is a no-op, and null elements are skipped without touching the statement.
     */
    open fun insert(connection: SQLiteConnection, entities: Iterable<*>?) {
        if (entities == null) {
            return
        }
        // One statement is prepared for the whole batch, and use closes it even if a bind or step
        // throws midway.
        connection.prepare(createQuery()).use { statement ->
            for (entity in entities) {
                if (entity != null) {
                    bind(statement, entity)
                    statement.step()
                    // Resetting lets the same prepared statement be bound and stepped again for
                    // the next entity.
                    statement.reset()
                }
            }
        }
    }

    companion object {
        /**
         * Set lazily by pushDynamicShortcuts; volatile so a value written on one thread is visible
         * to others, though the null check and assignment are not locked together.
         */
        @Volatile
        @JvmField
        var shortcutSaver: ShortcutInfoCompatSaver<*>? = null

        /**
         * Filled once by getShortcutListeners and returned from then on, whatever context later
         * calls pass in.
         */
        @Volatile
        @JvmField
        var cachedShortcutListeners: ArrayList<Any?>? = null

        /**
         * Holds the reflected TRACE_TAG_APP value that isTraceEnabled passes to isTagEnabled below
         * API 29; stays 0 until the first lookup.
         */
        @JvmField
        var traceTagApp: Long = 0L

        /** Cached `Trace.isTagEnabled` used below API 29. */
        @JvmField
        var isTagEnabledMethod: Method? = null

        /**
         * True only for the form name(...), e.g. "path(M 0,0)" with "path"; "pathx(1)" or a string
         * missing the closing parenthesis gives false, and the text inside is not examined.
         */
        @JvmStatic
        fun isCallOf(value: String, functionName: String): Boolean {
            return value.startsWith("$functionName(") && value.endsWith(")")
        }

        @JvmStatic
        fun lerp(startValue: Float, endValue: Float, fraction: Float): Float {
            // Linear blend: lerp(10, 20, 0.25) gives 0.25*20 + 0.75*10 = 12.5; a fraction outside
            // 0..1 extrapolates rather than clamping.
            return fraction * endValue + (1.0f - fraction) * startValue
        }

        @JvmStatic
        fun matchesArraySegment(filter: FieldFilter?, segment: IndexSegment): Boolean {
            // A null filter never matches.
            if (filter != null) {
                val fieldPath: FieldPath = segment.fieldPath
                if (filter.field == fieldPath) {
                    val operator = filter.operator
                    val isArrayOperator = operator == FieldFilter.Operator.ARRAY_CONTAINS || operator == FieldFilter.Operator.ARRAY_CONTAINS_ANY
                    // Kind 3 must line up with an array operator: a kind 3 segment matches only
                    // ARRAY_CONTAINS or ARRAY_CONTAINS_ANY on the same field, and any other kind
                    // matches only the remaining operators.
                    if ((segment.kind == 3) == isArrayOperator) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun matchesOrderBy(orderBy: OrderBy, segment: IndexSegment): Boolean {
            // The field must match first; then kind 1 pairs only with direction 1 and kind 2 only
            // with direction 2, so any other kind never matches.
            if (orderBy.field == segment.fieldPath) {
                val kind = segment.kind
                val ascending = kind == 1
                val direction = orderBy.direction
                if (ascending && direction == 1 || kind == 2 && direction == 2) {
                    return true
                }
            }
            return false
        }

        /** Upper-cases the value and strips everything that is not a hex digit. */
        @JvmStatic
        fun normalizeHex(value: String?): String {
            // Null gives the empty string rather than throwing.
            if (value == null) {
                return ""
            }
            val upper = value.trim().uppercase(Locale.ROOT)
            // Compiled on every call; e.g. " 0a:ff " trims and upper-cases to "0A:FF", then loses
            // the colon to give "0AFF".
            val pattern = Pattern.compile("[^0-9A-F]")
            return pattern.matcher(upper).replaceAll("")
        }

        @JvmStatic
        fun inheritHintFromParent(info: EditorInfo, connection: InputConnection?, view: TextView) {
            // Acts only when a connection exists and the editor info has no hint yet.
            if (connection != null && info.hintText == null) {
                // Walks up to the outermost View parent; no hint is copied.
                var parent: ViewParent? = view.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        /**
         * Runs block on the calling thread through runBlocking, after a thread check and a check
         * on the inherited transaction context.
         */
        @JvmStatic
        fun performBlocking(
            db: RoomDatabaseState,
            isReadOnly: Boolean,
            inTransaction: Boolean,
            block: (SQLiteConnection) -> Any?
        ): Any? {
            // Refused on the main thread unless the database explicitly allows main-thread
            // queries.
            if (!db.allowMainThreadQueries && Looper.getMainLooper().thread === Thread.currentThread()) {
                throw IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.")
            }
            // Holds the context of a suspending transaction; it is read through get() both for the
            // check below and for running the block.
            val transactionContexts = db.suspendingTransactionContext
            // In compatibility mode, a thread outside a blocking transaction that still carries a
            // suspending transaction's key is rejected instead of running outside that
            // transaction.
            if (db.inCompatibilityMode() && !db.inTransaction()) {
                val context = transactionContexts.get() as CoroutineContext?
                if (context?.get(TransactionKeyElement.Key) != null) {
                    throw IllegalStateException("Cannot access database on a different coroutine context inherited from a suspending transaction.")
                }
            }
            // When a transaction context is present the block runs inside it, so the runner sees
            // the same transaction element; otherwise an empty context is used.
            val current = transactionContexts.get() as CoroutineContext?
            val runner = transactionRunner(db, inTransaction, block)
            // Clears the interrupt flag before blocking and restores it afterwards.
            val wasInterrupted = Thread.interrupted()
            try {
                return runBlocking(current ?: EmptyCoroutineContext, runner)
            } finally {
                // Sits in finally so the interrupt is restored even when runBlocking throws.
                if (wasInterrupted) {
                    Thread.currentThread().interrupt()
                }
            }
        }

        /** Reads an int, migrating a value that was stored as a long. */
        @JvmStatic
        fun readIntPreference(preferences: SharedPreferences, key: String): Int {
            // A value stored under another type makes getInt throw ClassCastException, which leads
            // to the migration path.
            return try {
                preferences.getInt(key, 0)
            } catch (e: ClassCastException) {
                // A stored long is narrowed with toInt, so values above Int.MAX_VALUE wrap;
                // anything that is not a long reads as 0.
                val value = runCatching { preferences.getLong(key, 0L).toInt() }.getOrDefault(0)
                // Rewrites the key as an int so later reads succeed directly; a value that was not
                // a long is replaced by 0 here.
                preferences.edit().putInt(key, value).apply()
                value
            }
        }

        /**
         * Shows, updates or removes the ongoing status notification with id 9001 based on
         * protection state, configured profiles, pause state, fallback heartbeat and notification
         * permission.
         */
        @JvmStatic
        fun updateProtectionNotification(context: Context) {
            val applicationContext = context.applicationContext
            val protectionEnabled = SwitchModeManager.computeEffectiveEnabled(applicationContext)
            var profiles: Set<String> = emptySet()
            val preferences = applicationContext.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            // A missing profile set is seeded with "Default" and saved, so the rule check below
            // always has at least one profile.
            if (!preferences.contains("profiles")) {
                profiles = setOf("Default")
                preferences.edit().putStringSet("profiles", profiles).apply()
            } else {
                // A value of another type under the key leaves profiles empty, and the empty
                // branch below then replaces it with "Default".
                try {
                    val stored = preferences.getStringSet("profiles", profiles)
                    if (stored != null) {
                        profiles = stored
                    }
                } catch (e: ClassCastException) {
                }
                if (profiles.isEmpty()) {
                    profiles = setOf("Default")
                    // Removing and putting in one edit clears a wrongly typed value and stores the
                    // default set together.
                    preferences.edit().remove("profiles").putStringSet("profiles", profiles).apply()
                }
            }
            // Protection counts as configured when any profile has rules or at least one blocked
            // app.
            val hasConfiguredProfile = profiles.any { profile ->
                ProfileRules.hasRules(applicationContext, profile) ||
                    CydevexHelpers.getBlockedApps(applicationContext, profile).isNotEmpty()
            }
            val paused = ProfileRules.isPaused(applicationContext)
            // When any of these conditions fails, notification 9001 is cancelled below; when they
            // all hold but posting is not allowed, nothing is posted or cancelled.
            if (protectionEnabled && hasConfiguredProfile && !paused) {
                // Below API 33 no runtime permission is checked; on 33 and later
                // POST_NOTIFICATIONS must be granted, and in both cases notifications must not be
                // turned off for the app.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                        ContextCompat.checkSelfPermission(applicationContext, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) &&
                    NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
                ) {
                    val manager = applicationContext.getSystemService("notification") as NotificationManager
                    val setupComplete = ParcelUtils.isAccessibilityConnected(applicationContext) &&
                        !ProfileRules.isPaused(applicationContext)
                    val secondaryMode = CydevexHelpers.hasSeenAccessibilityHealthy(applicationContext)
                    val fallbackEnabled = UsageChecks.isFallbackEnabled(applicationContext)
                    val runtime = applicationContext.applicationContext
                        .getSharedPreferences("usage_access_fallback_runtime", Context.MODE_PRIVATE)
                    var fallbackRunning = false
                    // The fallback counts as running only when its running flag is set and its
                    // last heartbeat, on the elapsed-realtime clock, lies 0 to 5000 ms in the
                    // past; a heartbeat 6000 ms ago, a zero stamp or a future stamp all count as
                    // not running.
                    if (runtime.getBoolean("running", false)) {
                        val lastHeartbeat = runtime.getLong("last_heartbeat_elapsed", 0L)
                        if (lastHeartbeat > 0L) {
                            val sinceHeartbeat = SystemClock.elapsedRealtime() - lastHeartbeat
                            fallbackRunning = sinceHeartbeat in 0L..5000L
                        }
                    }
                    // A live fallback removes the status notification instead of posting one.
                    if (fallbackEnabled && fallbackRunning) {
                        NotificationManagerCompat.from(applicationContext).cancel(null, 9001)
                    } else {
                        // Title and text follow the same priority: fallback enabled first, then
                        // secondaryMode, then setupComplete, then the last resource.
                        val title = applicationContext.getString(
                            if (fallbackEnabled) 2131953005
                            else if (secondaryMode) 2131953003
                            else if (setupComplete) 2131953001
                            else 2131953007
                        )
                        val text = applicationContext.getString(
                            if (fallbackEnabled) 2131953004
                            else if (secondaryMode) 2131953002
                            else if (setupComplete) 2131953000
                            else 2131953006
                        )
                        // The channel is created on each call with low importance and the current
                        // text as its description.
                        val channel = NotificationChannel(
                            "protection_status",
                            applicationContext.getString(2131951883),
                            NotificationManager.IMPORTANCE_LOW
                        )
                        channel.description = text
                        channel.setShowBadge(false)
                        manager.createNotificationChannel(channel)
                        val intent = Intent().setClassName(applicationContext, "at.solmerel.cydevex.lite.feature.settings.PermissionsActivity")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 with the
                        // latest intent, and FLAG_IMMUTABLE stops others from filling it in.
                        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        val builder = NotificationCompat.Builder(applicationContext, "protection_status")
                        builder.setSmallIcon(2131230939)
                        builder.setContentTitle(title)
                        builder.setContentText(text)
                        builder.setContentIntent(pendingIntent)
                        // Ongoing, not auto-cancelling and alert-once, so repeated updates under
                        // id 9001 replace the same entry without alerting again.
                        builder.setOngoing(true)
                        builder.setOnlyAlertOnce(true)
                        builder.setAutoCancel(false)
                        val notification: Notification = builder.build()
                        // A SecurityException from notify is swallowed, so a permission lost
                        // between the check and the post leaves no notification and no error.
                        try {
                            NotificationManagerCompat.from(applicationContext).notify(9001, notification)
                        } catch (e: SecurityException) {
                        }
                    }
                }
            } else {
                NotificationManagerCompat.from(applicationContext).cancel(null, 9001)
            }
        }

        @JvmStatic
        fun checkBackupCount(payload: Map<String, *>, key: String, expected: Int) {
            // A missing or non-numeric count skips the check, so only counts that are present must
            // equal the parsed size.
            val count = payload[key] as? Number
            if (count != null && count.toInt() != expected) {
                throw IllegalArgumentException("Statistics database backup count mismatch for $key")
            }
        }

        @JvmStatic
        fun resolveIntAttr(context: Context, attr: Int, defaultValue: Int): Int {
            val resolved: TypedValue? = MaterialAttributes.resolve(context, attr)
            // Only decimal integer values are used; a missing attribute or any other type, hex
            // integers included, yields the default.
            return if (resolved != null && resolved.type == TypedValue.TYPE_INT_DEC) {
                resolved.data
            } else {
                defaultValue
            }
        }

        @JvmStatic
        fun resolveMotionEasing(context: Context, easingAttrId: Int, defaultInterpolator: Interpolator): TimeInterpolator {
            val resolved = TypedValue()
            // An attribute the theme does not define falls back to the given interpolator.
            if (!context.theme.resolveAttribute(easingAttrId, resolved, true)) {
                return defaultInterpolator
            }
            // Any other resolved type is rejected outright.
            if (resolved.type != 3) {
                throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
            }
            // A string in neither call form is treated as an interpolator resource and loaded by
            // its id.
            val easingString = (resolved.string as CharSequence?).toString()
            if (!isCallOf(easingString, "cubic-bezier") && !isCallOf(easingString, "path")) {
                return AnimationUtils.loadInterpolator(context, resolved.resourceId)
            }
            if (isCallOf(easingString, "cubic-bezier")) {
                // substring(13, length - 1) drops "cubic-bezier(" and the final ")"; e.g.
                // "cubic-bezier(0.2,0,0,1)" splits into x1 0.2, y1 0, x2 0, y2 1.
                val bezierPoints = Pattern.compile(",").split(easingString.substring(13, easingString.length - 1))
                if (bezierPoints.size != 4) {
                    throw IllegalArgumentException(
                        "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " +
                            bezierPoints.size
                    )
                }
                val x1 = parseControlPoint(0, bezierPoints)
                val y1 = parseControlPoint(1, bezierPoints)
                val x2 = parseControlPoint(2, bezierPoints)
                val y2 = parseControlPoint(3, bezierPoints)
                return PathInterpolator(x1, y1, x2, y2)
            }
            if (!isCallOf(easingString, "path")) {
                throw IllegalArgumentException("Invalid motion easing type: $easingString")
            }
            // Drops "path(" and the trailing ")" before the rest is parsed as path data.
            val pathString = easingString.substring(5, easingString.length - 1)
            val path = Path()
            val nodes = PathParser.createNodesFromPathData(pathString)
            // Parse errors are rethrown with the path text attached, so the bad attribute value
            // shows in the message.
            try {
                PathParser.nodesToPath(nodes, path)
            } catch (e: RuntimeException) {
                throw RuntimeException("Error in parsing $pathString", e)
            }
            return PathInterpolator(path)
        }

        @JvmStatic
        fun loadSpringForce(context: Context): SpringForce {
            // When the theme attribute resolves, its style is read; otherwise a built-in default
            // style supplies the values.
            val resolved: TypedValue? = MaterialAttributes.resolve(context, 2130969578)
            val attrs = com.google.android.material.R.styleable.MaterialSpring
            val array = if (resolved == null) {
                context.obtainStyledAttributes(null, attrs, 0, 2132017489)
            } else {
                context.obtainStyledAttributes(resolved.resourceId, attrs)
            }
            val spring = SpringForce()
            try {
                // Float.MIN_VALUE is a "not set" sentinel, since getFloat returns the default when
                // the attribute is absent; index 1 holds stiffness and index 0 damping.
                val stiffness = array.getFloat(1, Float.MIN_VALUE)
                if (stiffness == Float.MIN_VALUE) {
                    throw IllegalArgumentException("A MaterialSpring style must have stiffness value.")
                }
                val damping = array.getFloat(0, Float.MIN_VALUE)
                if (damping == Float.MIN_VALUE) {
                    throw IllegalArgumentException("A MaterialSpring style must have a damping value.")
                }
                spring.setStiffness(stiffness)
                spring.setDampingRatio(damping)
            } finally {
                array.recycle()
            }
            return spring
        }

        @JvmStatic
        fun setDecorFitsSystemWindows(window: Window, decorFitsSystemWindows: Boolean) {
            // API 30 and later delegate to WindowCompat, and both branches do the same.
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 35) {
                WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
                return
            }
            if (sdk >= 30) {
                WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
                return
            }
            // Older releases toggle the 0x700 bits of the legacy system UI visibility: fitting
            // clears them, not fitting sets them, and other bits stay untouched.
            val decorView = window.decorView
            val visibility = decorView.systemUiVisibility
            decorView.systemUiVisibility =
                if (decorFitsSystemWindows) visibility and 0x700.inv() else visibility or 0x700
        }

        @JvmStatic
        fun setAttemptLimit(ctx: Context, profile: String, pkg: String, limit: Int) {
            // A blank profile or package makes the call a no-op.
            if (!profile.isBlank() && !pkg.isBlank()) {
                val preferences = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                val key = "attempt_limit__" + profile + "__" + pkg
                // A positive limit also sets a per-package flag shared by all profiles, which
                // nothing here clears again.
                if (limit > 0) {
                    preferences.edit().putBoolean("attempt_limit_ever__$pkg", true).apply()
                }
                // Zero or negative removes the limit, so getAttemptLimit then reports 0.
                if (limit <= 0) {
                    preferences.edit().remove(key).apply()
                    return
                }
                preferences.edit().putInt(key, limit.coerceAtLeast(0)).apply()
            }
        }

        @JvmStatic
        fun setOpenCount(ctx: Context, profile: String, pkg: String, count: Int) {
            // A blank package does nothing; a blank profile falls back to the current profile or
            // "default".
            if (pkg.isBlank()) {
                return
            }
            var profileName = profile
            if (profileName.isBlank()) {
                profileName = CydevexHelpers.getCurrentProfile(ctx) ?: "default"
            }
            val preferences = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Builds a yyyymmdd number from local calendar fields, so the key changes at local
            // midnight; Calendar months start at 0, hence the +1, e.g. year Y, month index 2, day
            // 7 gives Y*10000 + 307.
            val day = (calendar.get(Calendar.MONTH) + 1) * 100 + year * 10000 + calendar.get(Calendar.DAY_OF_MONTH)
            val key = "open_count_" + day + "__" + profileName + "__" + pkg
            val legacyKey = "open_count_" + day + "_" + pkg
            val editor = preferences.edit()
            // Zero or negative removes the entry, which getOpenCount then reads as 0.
            if (count <= 0) {
                editor.remove(key)
            } else {
                editor.putInt(key, count.coerceAtLeast(0))
            }
            // The legacy key is always dropped so getOpenCount cannot later migrate a stale value
            // over this one; all edits commit together in one apply.
            editor.remove(legacyKey)
            editor.apply()
        }

        @JvmStatic
        fun getAnimationResource(context: Context, attr: Int): Int {
            // Reads one attribute from the platform activity animation style; -1 means the style
            // does not define it.
            val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            val resourceId = array.getResourceId(0, -1)
            array.recycle()
            return resourceId
        }

        @JvmStatic
        fun parseRows(array: JSONArray?, parser: (JSONArray) -> Any?): List<Any?> {
            if (array == null) {
                return emptyList()
            }
            return buildList {
                val length = array.length()
                for (i in 0 until length) {
                    // Entries that are not arrays are skipped, so the result can be shorter than
                    // the input; a null returned by parser is still added.
                    val row = array.optJSONArray(i)
                    if (row != null) {
                        add(parser(row))
                    }
                }
            }
        }

        @JvmStatic
        fun tagOf(owner: Any): String {
            // Uses the runtime class, so subclasses get their own name, and an anonymous class
            // gives an empty string.
            return owner.javaClass.simpleName
        }

        @JvmStatic
        fun readTagId(tag: Tag?): String? {
            val id = tag?.id
            // A null tag, null id or zero-length id returns null; otherwise each byte goes through
            // IndexedFunction(3), and the joined text passes through normalizeHex.
            if (id != null && id.size != 0) {
                return normalizeHex(id.joinToString("") { IndexedFunction(3)(it) as String })
            }
            return null
        }

        /** Capacity -2 is buffered, -1 conflated, 0 rendezvous and Int.MAX_VALUE unlimited. */
        @JvmStatic
        fun createChannel(capacity: Int, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): Channel<Any?> {
            // Special capacities map to the channel constants; any other value is used as a plain
            // buffer size, e.g. createChannel(5, BufferOverflow.DROP_OLDEST) holds 5 elements and
            // drops the oldest when full.
            when (capacity) {
                -2 -> {
                    // With a non-suspending policy the buffer becomes a single slot carrying that
                    // policy.
                    if (onBufferOverflow == BufferOverflow.SUSPEND) {
                        return Channel(Channel.BUFFERED)
                    }
                    return Channel(1, onBufferOverflow)
                }
                -1 -> {
                    // Conflated already keeps only the latest value, so any other overflow policy
                    // is rejected.
                    if (onBufferOverflow != BufferOverflow.SUSPEND) {
                        throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                    }
                    return Channel(Channel.CONFLATED)
                }
                // A rendezvous has no buffer to overflow, so a non-suspending policy also gets a
                // single slot.
                0 -> {
                    if (onBufferOverflow == BufferOverflow.SUSPEND) {
                        return Channel(Channel.RENDEZVOUS)
                    }
                    return Channel(1, onBufferOverflow)
                }
                // Unlimited never fills, so onBufferOverflow is ignored here.
                Int.MAX_VALUE -> return Channel(Channel.UNLIMITED)
                else -> {
                    if (onBufferOverflow == BufferOverflow.SUSPEND) {
                        return Channel(capacity)
                    }
                    return Channel(capacity, onBufferOverflow)
                }
            }
        }

        @JvmStatic
        fun pushDynamicShortcuts(context: Context, shortcuts: MutableList<ShortcutSpec>): Boolean {
            var items: MutableList<ShortcutSpec> = shortcuts
            // Up to API 32 the list is copied, so removals below leave the caller's list alone;
            // the items themselves are shared, so icon and extras changes still reach the caller's
            // objects.
            if (Build.VERSION.SDK_INT <= 32) {
                items = ArrayList(shortcuts)
            }
            // The loop runs over a copy so items can be removed during it; an item with no icon
            // also reaches the remove call, while icons of other types are kept unchanged.
            if (Build.VERSION.SDK_INT <= 29) {
                // Uri based icons are replaced by bitmaps; shortcuts whose icon can't be loaded are dropped.
                for (item in ArrayList(items)) {
                    val icon = item.icon
                    if (icon != null) {
                        val type = icon.mType
                        if (type != 6 && type != 4) {
                            continue
                        }
                        val stream = icon.getUriInputStream(context)
                        if (stream != null) {
                            val bitmap = stream.use { BitmapFactory.decodeStream(it) }
                            if (bitmap != null) {
                                // Type 6 becomes an adaptive bitmap icon and type 4 a plain bitmap
                                // icon, and the item keeps the converted icon.
                                val converted = if (type == 6) IconCompat.createWithAdaptiveBitmap(bitmap) else IconCompat.createWithBitmap(bitmap)
                                item.icon = converted
                                continue
                            }
                        }
                    }
                    items.remove(item)
                }
            }
            val infos = ArrayList<ShortcutInfo>()
            for (item in items) {
                val builder = ShortcutInfo.Builder(item.context, item.id)
                    .setShortLabel(item.shortLabel)
                    .setIntents(item.intents)
                val icon = item.icon
                if (icon != null) {
                    builder.setIcon(icon.toIcon(item.context))
                }
                if (!TextUtils.isEmpty(item.longLabel)) {
                    builder.setLongLabel(item.longLabel)
                }
                if (!TextUtils.isEmpty(null)) {
                    builder.setDisabledMessage(null)
                }
                // Every shortcut is given rank 0.
                builder.setRank(0)
                val extras = item.extras
                if (extras != null) {
                    builder.setExtras(extras)
                }
                val sdk = Build.VERSION.SDK_INT
                // From API 29 long-lived is set directly; earlier it is stored as a flag in the
                // extras, creating the bundle on the item if needed.
                if (sdk >= 29) {
                    builder.setLongLived(false)
                } else {
                    if (item.extras == null) {
                        item.extras = PersistableBundle()
                    }
                    item.extras!!.putBoolean("extraLongLived", false)
                    builder.setExtras(item.extras)
                }
                if (sdk >= 33) {
                    builder.setExcludedFromSurfaces(0)
                }
                infos.add(builder.build())
            }
            // Stops before the saver and listeners are touched when the system rejects the batch.
            if (!context.getSystemService(ShortcutManager::class.java).addDynamicShortcuts(infos)) {
                return false
            }
            // The saver is looked up once by reflection; if the class is absent or the call fails,
            // a no-op saver is stored so the lookup is not repeated.
            if (shortcutSaver == null) {
                try {
                    shortcutSaver = Class.forName(
                        "androidx.sharetarget.ShortcutInfoCompatSaverImpl",
                        false,
                        CydevexUtils::class.java.classLoader
                    )
                        .getMethod("getInstance", Context::class.java)
                        .invoke(null, context) as ShortcutInfoCompatSaver<*>?
                } catch (e: Exception) {
                }
                if (shortcutSaver == null) {
                    shortcutSaver = ShortcutInfoCompatSaver.NoopImpl()
                }
            }
            // The listener list comes from the cache that getShortcutListeners fills; a non-empty
            // list ends in the exception from Outlines.listenerError.
            val iterator = getShortcutListeners(context).iterator()
            if (iterator.hasNext()) {
                throw Outlines.listenerError(iterator)
            }
            return true
        }

        @JvmStatic
        fun applyAccentTheme(activity: Activity) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            // An unknown or missing accent, "custom" included, falls back to the default theme.
            val accent = preferences.getString("pref_accent", "default") ?: "default"
            val theme = when (accent) {
                "orange" -> 2132018058
                "purple" -> 2132018060
                "red" -> 2132018061
                "blue" -> 2132018056
                "gray" -> 2132018057
                "pink" -> 2132018059
                "teal" -> 2132018062
                "amber" -> 2132018055
                else -> 2132018054
            }
            // Dynamic color comes after the accent theme, layering a further style on top when the
            // platform supports it.
            activity.setTheme(theme)
            if (DynamicColors.isDynamicColorAvailable()) {
                activity.theme.applyStyle(2132017710, true)
                DynamicColors.applyToActivityIfAvailable(activity)
            }
            // The tasks are posted to the decor view, so they run later on the main thread instead
            // of inside this call.
            activity.window?.decorView?.post(ActivityTask(activity, 2))
            if (accent == "custom") {
                activity.window?.decorView?.post(ActivityTask(activity, 3))
            }
        }

        @JvmStatic
        fun regionEquals(aOffset: Int, bOffset: Int, byteCount: Int, a: ByteArray, b: ByteArray): Boolean {
            // There is no bounds check of its own: indexes past either array throw
            // ArrayIndexOutOfBoundsException, and byteCount 0 returns true.
            for (i in 0 until byteCount) {
                if (a[i + aOffset] != b[i + bOffset]) {
                    return false
                }
            }
            return true
        }

        /** Section names are limited to 127 characters. */
        @JvmStatic
        fun beginTraceSection(sectionName: String) {
            // E.g. a 200-character name keeps only its first 127 characters.
            Trace.beginSection(if (sectionName.length > 127) sectionName.substring(0, 127) else sectionName)
        }

        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // The or of offset and byteCount is negative if either one is; e.g. size 10, offset 8,
            // byteCount 3 fails because only 2 bytes remain, while offset 10 with count 0 passes.
            if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        @JvmStatic
        fun createLibraryVersionComponent(name: String, version: String): ComponentSpec {
            val libraryVersion = LibraryVersion(name, version)
            // Provides LibraryVersion with no dependencies, and the factory returns the same
            // instance for every request.
            return ComponentSpec(setOf(LibraryVersion::class.java), 1, emptySet()) { libraryVersion }
        }

        @JvmStatic
        fun createEmojiConfig(context: Context): FontRequestEmojiCompatConfig? {
            val helper = standin.emoji.EmojiConfigHelper
            val packageManager = context.packageManager
            // Throws NullPointerException with this message when the context has no package
            // manager.
            Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider")
            val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
            // The first provider from a system app is used.
            var provider: ProviderInfo? = null
            // Providers answering the emoji font action are scanned in the order the query returns
            // them.
            for (resolveInfo in packageManager.queryIntentContentProviders(intent, 0)) {
                val info = resolveInfo.providerInfo ?: continue
                val applicationInfo = info.applicationInfo
                if (applicationInfo != null && (applicationInfo.flags and 1) == 1) {
                    provider = info
                    break
                }
            }
            var fontRequest: FontRequest? = null
            if (provider != null) {
                try {
                    val authority = provider.authority
                    val packageName = provider.packageName
                    // All signing certificates of the provider's package form one certificate set
                    // in the font request.
                    val signatures = helper.getSigningSignatures(packageManager, packageName)
                    val certificates = ArrayList<ByteArray>()
                    for (signature in signatures) {
                        certificates.add(signature.toByteArray())
                    }
                    fontRequest = FontRequest(
                        authority,
                        packageName,
                        "emojicompat-emoji-font",
                        Collections.singletonList<List<ByteArray>>(certificates)
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    // A missing package is logged and leaves fontRequest null, so the method
                    // returns null, as it also does when no system provider exists.
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                }
            }
            return if (fontRequest != null) FontRequestEmojiCompatConfig(context, fontRequest) else null
        }

        /** Decodes a gzip/base64 statistics backup and checks its row counts. */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun parseStatisticsBackup(payload: Map<String, *>): Snapshot {
            // A missing or non-numeric version reads as 0 and is rejected like any version other
            // than 1.
            val version = (payload["version"] as? Number)?.toInt() ?: 0
            if (version != 1) {
                throw IllegalArgumentException("Unsupported statistics database backup version: $version")
            }
            if (payload["encoding"] != "gzip-base64") {
                throw IllegalArgumentException("Unsupported statistics database backup encoding")
            }
            // Non-string chunks are dropped and the rest concatenated in order before a single
            // base64 decode; an empty or absent list is rejected.
            val chunks = (payload["chunks"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
            if (chunks.isEmpty()) {
                throw IllegalArgumentException("Statistics database backup is incomplete")
            }
            // Invalid base64 makes the decoder throw IllegalArgumentException, and corrupt gzip
            // data surfaces as IOException.
            val compressed = Base64.getDecoder().decode(chunks.joinToString(""))
            val decompressed = GZIPInputStream(ByteArrayInputStream(compressed)).use { it.readBytes() }
            // Keys "v", "s", "e" and "m" hold value, session, event and metadata rows; a missing
            // key yields an empty list.
            val root = JSONObject(String(decompressed, Charsets.UTF_8))
            val values = parseRows(root.optJSONArray("v"), IndexedFunction(24))
            val sessions = parseRows(root.optJSONArray("s"), IndexedFunction(25))
            val events = parseRows(root.optJSONArray("e"), IndexedFunction(26))
            var metadata: List<StatMetadataEntity> = emptyList()
            val metadataRows = root.optJSONArray("m")
            if (metadataRows != null) {
                metadata = buildList {
                    val length = metadataRows.length()
                    for (i in 0 until length) {
                        val row = metadataRows.optJSONArray(i)
                        if (row != null) {
                            // Each metadata row must hold two strings; getString throws
                            // JSONException when an index is missing.
                            add(StatMetadataEntity(row.getString(0), row.getString(1)))
                        }
                    }
                }
            }
            // Counts are compared only after full decompression and parsing, and metadata has no
            // count check.
            checkBackupCount(payload, "value_count", values.size)
            checkBackupCount(payload, "session_count", sessions.size)
            checkBackupCount(payload, "event_count", events.size)
            // The casts are unchecked, so element types are only as right as the values returned
            // by the IndexedFunction parsers.
            @Suppress("UNCHECKED_CAST")
            return Snapshot(
                values as List<StatValueEntity>,
                sessions as List<StatSessionEntity>,
                events as List<StatEventEntity>,
                metadata,
            )
        }

        /** Segments are separated by \u0001\u0001; \u0001\u0010 encodes \u0000 and \u0001\u0011 encodes \u0001. */
        @JvmStatic
        fun decodeResourcePath(encoded: String): ResourcePath {
            // The shortest valid encoding is the two-character terminator of an empty path.
            val length = encoded.length
            CydevexHelpers.checkArgumentFormatted(encoded, "Invalid path \"%s\"", length >= 2)
            val segments: List<String>
            if (length == 2) {
                CydevexHelpers.checkArgumentFormatted(
                    encoded,
                    "Non-empty path \"%s\" had length 2",
                    encoded[0] == '\u0001' && encoded[1] == '\u0001'
                )
                segments = Collections.emptyList()
            } else {
                val lastSeparator = encoded.length - 2
                val result = ArrayList<String>()
                val pending = StringBuilder()
                var start = 0
                while (start < length) {
                    val separator = encoded.indexOf('\u0001', start)
                    if (separator < 0 || separator > lastSeparator) {
                        throw IllegalArgumentException("Invalid encoded resource path: \"" + encoded + "\"")
                    }
                    val next = separator + 1
                    when (encoded[next]) {
                        '\u0001' -> {
                            // Escaped pieces collected in pending are joined with this last piece
                            // to form the segment.
                            var segment = encoded.substring(start, separator)
                            if (pending.length != 0) {
                                pending.append(segment)
                                segment = pending.toString()
                                pending.setLength(0)
                            }
                            result.add(segment)
                        }
                        '\u0010' -> {
                            pending.append(encoded.substring(start, separator))
                            pending.append('\u0000')
                        }
                        '\u0011' -> pending.append(encoded.substring(start, next))
                        else -> throw IllegalArgumentException("Invalid encoded resource path: \"" + encoded + "\"")
                    }
                    // Skips the two-character marker to the start of the next piece.
                    start = separator + 2
                }
                segments = result
            }
            // An empty result maps to the shared EMPTY instance.
            if (segments.isEmpty()) {
                return ResourcePath.EMPTY
            }
            return ResourcePath(segments)
        }

        @JvmStatic
        fun detectDependencyCycles(components: ArrayList<ComponentSpec>) {
            // Keys pair an interface with a flag; a component with instantiation 0 gets flag false
            // and must be the only provider of that key, while other instantiations use the
            // flag-true key and may have several providers.
            val nodes = HashMap<Dependent, MutableSet<ComponentNode>>(components.size)
            for (component in components) {
                val node = ComponentNode(component)
                for (type in component.providedInterfaces) {
                    val isValue = component.instantiation == 0
                    val key = Dependent(type, !isValue)
                    if (!nodes.containsKey(key)) {
                        nodes[key] = HashSet()
                    }
                    val providers = nodes[key]!!
                    if (providers.isNotEmpty() && isValue) {
                        throw IllegalArgumentException("Multiple components provide $type.")
                    }
                    providers.add(node)
                }
            }
            // Only dependencies with injection 0 create edges; type 2 looks up the flag-true key,
            // any other type the flag-false key, and a dependency without a provider is skipped.
            for (nodeSet in nodes.values) {
                for (node in nodeSet) {
                    for (dependency in node.component.dependencies) {
                        if (dependency.injection == 0) {
                            val providers = nodes[Dependent(dependency.anInterface, dependency.type == 2)] ?: continue
                            for (provider in providers) {
                                node.dependencies.add(provider)
                                provider.dependents.add(node)
                            }
                        }
                    }
                }
            }
            // allNodes is a set, so a component providing several interfaces counts once.
            val allNodes = HashSet<ComponentNode>()
            for (nodeSet in nodes.values) {
                allNodes.addAll(nodeSet)
            }
            // Starts from nodes nothing depends on and peels them off, releasing each dependency
            // once its last dependent is gone; nodes on a cycle never run out of dependents.
            val roots = HashSet<ComponentNode>()
            for (node in allNodes) {
                if (node.dependents.isEmpty()) {
                    roots.add(node)
                }
            }
            var processed = 0
            while (roots.isNotEmpty()) {
                val node = roots.iterator().next()
                roots.remove(node)
                processed++
                for (dependent in node.dependencies) {
                    dependent.dependents.remove(node)
                    if (dependent.dependents.isEmpty()) {
                        roots.add(dependent)
                    }
                }
            }
            // Equal counts mean no cycle; e.g. with A depending on B and B on A, neither is a
            // root, processed stays 0 and both are reported.
            if (processed == components.size) {
                return
            }
            val cycle = ArrayList<ComponentSpec>()
            for (node in allNodes) {
                // Leftover nodes with both dependents and dependencies are reported, so leftovers
                // that depend on nothing are left out of the message.
                if (!node.dependents.isEmpty() && !node.dependencies.isEmpty()) {
                    cycle.add(node.component)
                }
            }
            throw IllegalStateException("Dependency cycle detected: " + Arrays.toString(cycle.toTypedArray()))
        }

        @JvmStatic
        fun encodeResourcePath(path: BasePath): String {
            val builder = StringBuilder()
            val size = path.segments.size
            for (i in 0 until size) {
                if (builder.length > 0) {
                    builder.append('\u0001')
                    builder.append('\u0001')
                }
                val segment = path.getSegment(i)
                val length = segment.length
                for (j in 0 until length) {
                    val ch = segment[j]
                    when (ch) {
                        '\u0000' -> {
                            builder.append('\u0001')
                            builder.append('\u0010')
                        }
                        '\u0001' -> {
                            builder.append('\u0001')
                            builder.append('\u0011')
                        }
                        else -> builder.append(ch)
                    }
                }
            }
            return builder.append('\u0001').append('\u0001').toString()
        }

        @JvmStatic
        fun createContextLibraryComponent(name: String, extractor: (Context) -> String): ComponentSpec {
            // Declares a component that provides LibraryVersion, with instantiation code 1 and a
            // single dependency on Context.
            return ComponentSpec(
                setOf(LibraryVersion::class.java),
                1,
                setOf(standin.components.DependencySpec(Context::class.java, 1, 0)),
            )
        }

        @JvmStatic
        fun getAttemptLimitedPackages(activity: AppCompatActivity, profile: String): List<*> {
            // A blank profile returns an empty list without reading preferences.
            if (profile.isBlank()) {
                return emptyList<Any>()
            }
            val preferences = activity.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val prefix = "attempt_limit__" + profile + "__"
            // Scans every stored key; KeyPrefixFunction with index 0 selects keys under this
            // profile's prefix and with index 1 maps them, then AttemptKeyFilter narrows the
            // packages.
            val keys = preferences.all.keys.asSequence()
            val matching = keys.filter { KeyPrefixFunction(prefix, 0)(it) as Boolean }
            val stripped = matching.map { KeyPrefixFunction(prefix, 1)(it) as String }
            val filtered: Set<String> = stripped.filter(AttemptKeyFilter(activity, profile, 0)).toSet()
            // toSet drops duplicates, and sorting gives a stable alphabetical order.
            return filtered.sorted().toList()
        }

        @JvmStatic
        fun parseControlPoint(index: Int, points: Array<String>): Float {
            // A non-numeric point throws NumberFormatException, and the 0..1 range applies to all
            // four values, y included.
            val value = points[index].toFloat()
            if (value < 0.0f || value > 1.0f) {
                throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $value")
            }
            return value
        }

        @JvmStatic
        fun getAttemptLimit(ctx: Context, profile: String, pkg: String): Int {
            var limit = 0
            if (!profile.isBlank() && !pkg.isBlank()) {
                val preferences = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                val key = "attempt_limit__" + profile + "__" + pkg
                // An absent key returns 0.
                if (preferences.contains(key)) {
                    val stored = if (!preferences.contains(key)) {
                        0
                    } else {
                        // A long stored under the key is narrowed to int and written back; any
                        // other type becomes 0 and is written back as 0.
                        try {
                            preferences.getInt(key, 0)
                        } catch (e: ClassCastException) {
                            val migrated = try {
                                preferences.getLong(key, 0L).toInt()
                            } catch (e2: Exception) {
                                0
                            }
                            preferences.edit().putInt(key, migrated).apply()
                            migrated
                        }
                    }
                    // Negative stored limits read as 0.
                    if (stored >= 0) {
                        limit = stored
                    }
                }
            }
            return limit
        }

        @JvmStatic
        fun getShortcutListeners(context: Context): List<Any?> {
            // Built only once; later calls return the cached list whatever context they pass.
            if (cachedShortcutListeners == null) {
                val listeners = ArrayList<Any?>()
                val packageManager = context.packageManager
                val intent = Intent("androidx.core.content.pm.SHORTCUT_LISTENER")
                intent.setPackage(context.packageName)
                // Only activities in this package that answer the listener action and name an
                // implementation class in their meta-data are considered.
                for (resolveInfo in packageManager.queryIntentActivities(intent, 128)) {
                    val activityInfo = resolveInfo.activityInfo ?: continue
                    val metaData = activityInfo.metaData ?: continue
                    val implName = metaData.getString("androidx.core.content.pm.shortcut_listener_impl") ?: continue
                    // Any reflective failure, such as a missing class or method, skips that entry.
                    try {
                        // Only listeners whose getInstance returns null are recorded.
                        if (Class.forName(implName, false, CydevexUtils::class.java.classLoader)
                                .getMethod("getInstance", Context::class.java)
                                .invoke(null, context) != null
                        ) {
                            throw ClassCastException()
                        }
                        listeners.add(null)
                    } catch (e: Exception) {
                    }
                }
                // The second check keeps a list stored by another thread in the meantime rather
                // than overwriting it.
                if (cachedShortcutListeners == null) {
                    cachedShortcutListeners = listeners
                }
            }
            return cachedShortcutListeners!!
        }

        /** Returns today's open count, moving a legacy per-package value to the profile key. */
        @JvmStatic
        fun getOpenCount(context: Context, profile: String, pkg: String): Int {
            // A blank package returns 0; a blank profile resolves as in setOpenCount, so both
            // build the same key.
            if (!pkg.isBlank()) {
                var profileName = profile
                if (profileName.isBlank()) {
                    profileName = CydevexHelpers.getCurrentProfile(context) ?: "default"
                }
                val preferences = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                val day = (calendar.get(Calendar.MONTH) + 1) * 100 + year * 10000 + calendar.get(Calendar.DAY_OF_MONTH)
                val key = "open_count_" + day + "__" + profileName + "__" + pkg
                // The current-format key wins when present, even if a legacy value also exists.
                if (preferences.contains(key)) {
                    return readIntPreference(preferences, key)
                }
                val legacyKey = "open_count_" + day + "_" + pkg
                // A legacy per-package count is moved to the profile key and its old key removed
                // in one apply; the value read is returned either way.
                if (preferences.contains(legacyKey)) {
                    val count = readIntPreference(preferences, legacyKey)
                    val editor = preferences.edit()
                    if (count <= 0) {
                        editor.remove(key)
                    } else {
                        editor.putInt(key, count)
                    }
                    editor.remove(legacyKey)
                    editor.apply()
                    return count
                }
            }
            return 0
        }

        @JvmStatic
        fun isTraceEnabled(): Boolean {
            // From API 29 the tracing library answers directly.
            if (Build.VERSION.SDK_INT >= 29) {
                return androidx.tracing.Trace.isEnabled()
            }
            try {
                // traceTagApp is set before isTagEnabledMethod, so a non-null method always has
                // its tag loaded; after a failed lookup the lookup runs again on the next call.
                if (isTagEnabledMethod == null) {
                    traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", Long::class.javaPrimitiveType)
                }
                return isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                // Exceptions thrown by isTagEnabled itself are unwrapped, runtime ones rethrown as
                // is and others wrapped, while reflection failures such as a missing field just
                // report false.
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                return false
            }
        }
    }
}
