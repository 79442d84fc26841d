/*
 * Gathers static helpers used across the app: readers for length-prefixed Parcel fields, a list of
 * blocked-notification events stored as newline-separated lines in shared preferences, profile
 * rule-mode lookup, an accessibility liveness check based on a heartbeat, install metadata,
 * coroutine helpers for channel close and database transactions, and conversion of a credential
 * Bundle into a Credential. The Parcel readers all follow one protocol. The caller reads a field
 * header int and passes it in, readSize turns it into a payload length, the payload is read, and
 * the position is then forced to start plus length so the next field begins at the right offset.
 * Each blocked-event helper re-reads the whole stored list, changes it, and writes it back
 * together with an updated-at timestamp.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.ViewModel
import app.accessibility.AccessibilityUtils
import app.callbacks.Payload
import app.changelog.InstallInfo
import app.concurrent.TransactionRunnable
import androidx.credentials.Credential
import androidx.credentials.CustomCredential
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.NoCredentialException
import app.cydevex.util.ConfigSource
import app.cydevex.util.CydevexHelpers
import app.data.TransactionElement
import app.data.TransactionMarker
import android.database.Cursor
import app.profiles.util.CydevexUtils
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException as ParcelParseException
import app.signing.SignatureUtils
import app.store.Store
import app.cydevex.mode.BlockedNotificationEvent
import app.cydevex.mode.CydevexPrefs
import app.usage.UsageFallback
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Subclasses supply the four abstract callbacks, while every helper lives in the companion and is
 * called without an instance.
 */
abstract class ParcelUtils {

    abstract fun onFailure(t: Throwable)

    abstract fun findViewById(id: Int): View?

    abstract fun isActive(): Boolean

    abstract fun onResult(result: Payload)

    companion object {
        // Largest heartbeat age, in elapsedRealtime milliseconds, for which
        // isAccessibilityConnected still reports a live service.
        private const val ACTIVE_HEARTBEAT_MAX_AGE_MS = 8_000L

        // Volatile makes an assignment on one thread visible to reads on other threads.
        @Volatile
        var primaryStore: Store? = null

        @Volatile
        var secondaryStore: Store? = null

        var initialized: Boolean = false

        var method: Method? = null

        // Returns true only when the service is enabled, the stored connected flag is set, and the
        // stored heartbeat is at most 8000 ms old. Example: heartbeat 100000 with now 107500 gives
        // age 7500, which is inside 0..8000, so the result is true. At now 108001 the age is 8001
        // and the result is false. A heartbeat later than now gives a negative age, which also
        // fails the range.
        fun isAccessibilityConnected(ctx: Context): Boolean {
            if (!AccessibilityUtils.isServiceEnabled(ctx)) return false
            val prefs = ctx.applicationContext.getSharedPreferences(
                "cydevex_runtime",
                Context.MODE_PRIVATE,
            )
            val connected = prefs.getBoolean("a11y_connected", false)
            val heartbeat = prefs.getLong("a11y_last_heartbeat_ms", 0L)
            // A missing heartbeat defaults to 0 and is treated as not connected, rather than being
            // aged against the current clock.
            if (!connected || heartbeat <= 0L) return false

            val age = SystemClock.elapsedRealtime() - heartbeat
            return age in 0L..ACTIVE_HEARTBEAT_MAX_AGE_MS
        }

        // Escapes the profile name into one key segment. Underscores are doubled first, then
        // colons become single underscores, so "a_b" gives "a__b" and "a:b" gives "a_b", and the
        // two stay distinct. Swapping the two replacements would turn "a:b" into "a__b", colliding
        // with "a_b". A blank or whitespace-only name maps to "default".
        fun toPreferenceKey(profile: String): String {
            val raw = profile
                .trim()
                .replace("_", "__")
                .replace(":", "_")
            return raw.ifBlank { "default" }
        }

        fun isAllowSelectedMode(context: Context, profile: String): Boolean =
            getProfileRuleMode(context, profile) == "allow_selected"

        // The key for profile "work" is "profile_rule_mode__work". A missing key or any stored
        // value other than "allow_selected" comes back as "block_selected", so callers only ever
        // see these two strings.
        fun getProfileRuleMode(context: Context, profile: String): String {
            val prefs = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val key = "profile_rule_mode__" + toPreferenceKey(profile)
            val value = prefs.getString(key, "block_selected")
            return if (value == "allow_selected") {
                "allow_selected"
            } else {
                "block_selected"
            }
        }

        // Null becomes an empty string. The U+001F character and both line-break characters become
        // spaces before trimming, so a field never carries a line break. That matters because the
        // blocked-event list in this file stores one record per "\n"-separated line.
        fun sanitizeField(value: String?): String =
            value.orEmpty()
                .replace("\u001F", " ")
                .replace("\n", " ")
                .replace("\r", " ")
                .trim()

        // A blank stored string gives an empty list. Lines that fromStorageLine maps to null are
        // dropped, so one unreadable line does not fail the whole read.
        fun getBlockedInboxEvents(ctx: Context): List<BlockedNotificationEvent> {
            val prefs = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val raw = prefs.getString("blocked_inbox_events", "").orEmpty()
            if (raw.isBlank()) return emptyList()

            return raw.split("\n")
                .asSequence()
                .mapNotNull { BlockedNotificationEvent.Companion.fromStorageLine(it) }
                .toList()
        }

        // Removes every stored entry whose time, package, reason, title and text all equal the
        // given event, not just the first match. An empty list returns without writing. If nothing
        // matches, the same list is written back and only the timestamp changes.
        fun removeBlockedEvent(ctx: Context, event: BlockedNotificationEvent) {
            val prefs = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val current = getBlockedInboxEvents(ctx)
            if (current.isEmpty()) return

            val filtered = current.filterNot { item ->
                item.timeMillis == event.timeMillis &&
                    item.pkg == event.pkg &&
                    item.reason == event.reason &&
                    item.title == event.title &&
                    item.text == event.text
            }

            // The list and its updated-at time go through one editor, so they are committed
            // together.
            prefs.edit()
                .putString("blocked_inbox_events", filtered.joinToString("\n") { it.toStorageLine() })
                .putLong("blocked_inbox_events_updated_at", System.currentTimeMillis())
                .apply()
        }

        // Adds the event, sorts newest first by timeMillis and keeps at most 300 entries. When the
        // list is full, the oldest entry is dropped, and an event older than all 300 stored ones
        // is discarded itself. Duplicates are not checked, so appending the same event twice
        // stores it twice.
        fun appendBlockedEvent(ctx: Context, event: BlockedNotificationEvent) {
            val prefs = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val events = getBlockedInboxEvents(ctx)
                .toMutableList()
                .apply { add(event) }
                .sortedByDescending { it.timeMillis }
                .take(300)

            prefs.edit()
                .putString(
                    "blocked_inbox_events",
                    events.joinToString("\n") { it.toStorageLine() },
                )
                .putLong("blocked_inbox_events_updated_at", System.currentTimeMillis())
                .apply()
        }

        // Builds the install record from signing data and package timestamps. Fingerprints are
        // formatted and then deduplicated, so several identical signatures yield one entry.
        fun collectInstallInfo(context: Context): InstallInfo {
            val hash = SignatureUtils.getSignatureSha1(context)
            val fingerprints = SignatureUtils.getSigningSignatures(context)
                .map { SignatureUtils.formatSha1Fingerprint(it) }
                .distinct()

            // If the package lookup fails, packageInfo is null and both times below fall back to
            // 0.
            val packageInfo = runCatching {
                context.packageManager.getPackageInfo(context.packageName, 0)
            }.getOrNull()

            val firstInstallTime = packageInfo?.firstInstallTime ?: 0L
            val lastUpdateTime = packageInfo?.lastUpdateTime ?: 0L
            // Counts as updated only when the last update is more than one second after the first
            // install. Example: first 1000000 with last 1000800 gives false, while last 1002000
            // gives true. A zero first-install time always gives false.
            val wasUpdated = firstInstallTime > 0L && lastUpdateTime > firstInstallTime + 1_000L

            // getInstallSourceInfo exists only from API 30 (R). Older versions report no
            // installer, and a failing lookup also gives null.
            val installerPackage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                runCatching {
                    context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
                }.getOrNull()
            } else {
                null
            }

            return InstallInfo(
                installSignatureSha1 = hash,
                installSignatureSha1Set = fingerprints,
                firstInstallTime = firstInstallTime,
                lastUpdateTime = lastUpdateTime,
                wasUpdated = wasUpdated,
                installerPackage = installerPackage,
            )
        }

        // Maps a single-bit flag to its bit position: 1 gives 0, 2 gives 1, and so on up to 512,
        // which gives 9. Any other value throws, including 0, a combined flag such as 3, or 1024.
        fun flagToIndex(f: Int): Int {
            return when (f) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                512 -> 9
                else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$f")
            }
        }

        // Reads the object header int, gets its payload length through readSize, and returns the
        // absolute end position, which callers read fields up to. toChar keeps only the low 16
        // bits of the header, so the length held in the upper half does not affect the identifier
        // comparison.
        fun readObjectHeader(parcel: Parcel): Int {
            val version = parcel.readInt()
            val objectHeaderSize = readSize(parcel, version)
            val objectHeaderStart = parcel.dataPosition()
            if (version.toChar() != 0x4f45.toChar()) {
                val hexString = Integer.toHexString(version)
                throw ParcelParseException(
                    "Expected object header. Got 0x${hexString}",
                    parcel
                )
            }

            // The end must not wrap below the start through int overflow and must lie within
            // dataSize. Example: start 40, size 100 and dataSize 120 give end 140, which is over
            // 120, so the call throws.
            val end = objectHeaderStart + objectHeaderSize
            if (end < objectHeaderStart || end > parcel.dataSize()) {
                throw ParcelParseException(
                    "Size read is invalid start=${objectHeaderStart} end=${end}",
                    parcel
                )
            }

            return end
        }

        // Two nulls are equal, and identical references are equal without calling equals.
        // Otherwise a.equals(b) decides, and a null a is never equal to a non-null b.
        fun objectsEqual(a: Any?, b: Any?) = a === b || a != null && a == b

        // Each of the four steps runs in its own runCatching, so a failure in one is swallowed and
        // the later steps still run.
        fun reconcileOnStartup(ctx: Context) {
            runCatching {
                val discoveredAutoBlockedPackages = CydevexHelpers.applyAutoBlockForAllProfiles(ctx)
                // Nothing is logged unless at least one package was newly auto-blocked.
                if (discoveredAutoBlockedPackages <= 0) return@runCatching
                CydevexPrefs.appendLog(
                    ctx,
                    "Blocking",
                    "Auto-block reconciled newly installed apps count=$discoveredAutoBlockedPackages",
                )
            }
            runCatching { CydevexUtils.updateProtectionNotification(ctx) }
            runCatching { CydevexHelpers.syncOemAccessibilityKeepAlive(ctx) }
            runCatching { UsageFallback.toggleUsageFallbackService(ctx) }
        }

        // Must run in the producer's own coroutine, which the check confirms by comparing the
        // current Job with the scope. It suspends until the channel closes and then runs onClose.
        // The finally block also runs onClose when the waiting coroutine is cancelled. Only one
        // invokeOnClose handler can be registered per channel, so a second call on the same
        // channel throws.
        suspend fun awaitClose2(scope: ProducerScope<*>, onClose: () -> Unit) {
            if (coroutineContext[Job] !== scope) {
                throw IllegalStateException("awaitClose() can only be invoked from the producer context")
            } else {
                try {
                    suspendCancellableCoroutine<Unit> { continuation ->
                        (scope as SendChannel<*>).invokeOnClose { continuation.resume(Unit) }
                    }
                } finally {
                    onClose.invoke()
                }
            }
        }

        // The field header holds the size in its upper 16 bits, or 0xFFFF when the size follows as an int
        fun readSize(parcel: Parcel, size: Int): Int {
            // -65536 is the mask 0xFFFF0000. Header 0x00180003 has upper half 0x0018, so the
            // result is 24 and nothing is read. Header 0xFFFF0003 has an all-ones upper half, so
            // the next parcel int is the length, and reading it advances the position by 4.
            return if ((size and -65536) != -65536) {
                (size shr 16) and 0xffff
            } else {
                parcel.readInt()
            }
        }

        // Clears indices from start inclusive to end exclusive. Nothing changes when start is not
        // below end, and an index outside the array throws.
        fun fillNulls(array: Array<Any?>, start: Int, end: Int) {
            for (i in start until end) {
                array[i] = null
            }
        }

        fun checkNotNull(value: Any?, message: String) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        // Finds the longest startDelay plus duration, then inserts a do-nothing 0-to-0 animator of
        // that length at index 0 before playing everything together. Example: animators with delay
        // 100 and duration 300, and delay 0 and duration 250, give 400. The caller's list is
        // modified, and an empty list gets a 0 ms animator.
        fun playTogetherWithMaxDuration(set: AnimatorSet, list: ArrayList<Animator>) {
            var maxDuration = 0L

            for (i in list.indices) {
                val animator = list[i]
                val duration = animator.startDelay + animator.duration
                maxDuration = maxOf(maxDuration, duration)
            }

            val adjustedAnimator = ValueAnimator.ofInt(0, 0).apply {
                duration = maxDuration
            }
            list.add(0, adjustedAnimator)

            set.playTogether(list)
        }

        // Checks a half-open range, and fromIndex equal to toIndex is an allowed empty range.
        // Bounds are checked before order, so (3, 12, 10) throws IndexOutOfBoundsException while
        // (5, 3, 10) throws IllegalArgumentException.
        fun checkRange(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        // A null cursor does nothing. With no pending cause, an exception from close propagates.
        // With a pending cause, a failure from close is attached to it as suppressed, so the
        // original exception is not replaced.
        fun closeFinally(cursor: Cursor?, cause: Throwable?) {
            if (cursor != null) {
                if (cause == null) {
                    cursor.close()
                } else {
                    try {
                        cursor.close()
                    } catch (closeException: Throwable) {
                        cause.addSuppressed(closeException)
                    }
                }
            }
        }

        // A boolean field must have length exactly 4, and any nonzero int reads as true.
        fun readBoolean(parcel: Parcel, header: Int): Boolean {
            validateSize(parcel, header, 4)
            return parcel.readInt() != 0
        }

        // A length of 0 means the field holds null, and the position is left just after the
        // header. Otherwise the position is reset to start plus length after reading, so padding
        // or bytes the Bundle reader left unread are skipped.
        fun readBundle(parcel: Parcel, header: Int): Bundle? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) {
                return null
            }

            val bundle = parcel.readBundle()
            parcel.setDataPosition(position + size)
            return bundle
        }

        // Same length-then-skip pattern as readBundle, with a 0 length giving null.
        fun readByteArray(parcel: Parcel, header: Int): ByteArray? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) {
                return null
            }

            val byteArray = parcel.createByteArray()
            parcel.setDataPosition(position + size)
            return byteArray
        }

        // The initial capacity is only a sizing hint. The stream is read to its end and is not
        // closed here.
        fun readAllBytes(stream: InputStream): ByteArray {
            val output = ByteArrayOutputStream(maxOf(8192, stream.available()))
            copyStream(stream, output)
            return output.toByteArray()
        }

        // An int field must have length exactly 4, or validateSize throws before anything is read.
        fun readInt(parcel: Parcel, header: Int): Int {
            validateSize(parcel, header, 4)
            return parcel.readInt()
        }

        // A long field must have length exactly 8.
        fun readLong(parcel: Parcel, header: Int): Long {
            validateSize(parcel, header, 8)
            return parcel.readLong()
        }

        // Copies in 8192-byte chunks until read returns -1. A read returning 0 just loops again,
        // and neither stream is closed.
        fun copyStream(stream: InputStream, stream2: ByteArrayOutputStream) {
            val buffer = ByteArray(8192)
            var bytesRead = stream.read(buffer)

            while (bytesRead >= 0) {
                stream2.write(buffer, 0, bytesRead)
                bytesRead = stream.read(buffer)
            }
        }

        // Runs block directly when the database reports write-ahead logging on, integrity OK and
        // open. Otherwise, with no TransactionMarker in the context, block also runs directly.
        // With a marker, the call switches to the transaction context carried by
        // TransactionElement when one exists. Failing that, it hands the continuation to a
        // TransactionRunnable on the database's internal executor and suspends until that resumes
        // it.
        suspend fun <R> withTransaction(database: ConfigSource, block: suspend () -> R): R {
            return if (database.isWriteAheadLoggingEnabled() && database.isDatabaseIntegrityOk() && database.isOpen()) {
                block()
            } else {
                if (coroutineContext[TransactionMarker.Key] == null) {
                    return block()
                } else {
                    val element: suspend CoroutineScope.() -> R = { block() }
                    val transactionElement = coroutineContext[TransactionElement.Key]
                    val transactionContext = transactionElement?.transactionContext

                    if (transactionContext != null) {
                        return withContext(transactionContext, element)
                    } else {
                        return suspendCancellableCoroutine { continuation ->
                            try {
                                database.internalTransactionExecutor.execute(
                                    TransactionRunnable(continuation, database, element, 1, false)
                                )
                            } catch (e: RejectedExecutionException) {
                                // If the executor refuses the task, the waiting coroutine is
                                // cancelled with an IllegalStateException that wraps the
                                // rejection.
                                continuation.cancel(
                                    IllegalStateException(
                                        "Unable to acquire a thread to perform the database transaction.",
                                        e
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

        // Throws unless the position is exactly the given end, so both reading past it and
        // stopping short of it fail.
        fun checkDataPosition(parcel: Parcel, position: Int) {
            if (parcel.dataPosition() != position) {
                throw ParcelParseException(
                    "Overread allowed size end=${position}",
                    parcel
                )
            }
        }

        // Null becomes an empty string, and other values are trimmed.
        fun trimToEmpty(s: String?): String {
            return s?.trim() ?: ""
        }

        // Encodes the text to UTF-8 once and sets utf8String on the result to the original text,
        // so both forms travel together.
        fun encodeUtf8(text: String): Utf8Bytes {
            val utf8 = text.toByteArray(Charsets.UTF_8)
            return Utf8Bytes(utf8).apply {
                this.utf8String = text
            }
        }

        // Moves past a field without decoding it. With a 0xFFFF header, the length int is consumed
        // first.
        fun skipField(parcel: Parcel, header: Int) {
            val size = readSize(parcel, header)
            parcel.setDataPosition(parcel.dataPosition() + size)
        }

        // A 0 length gives null. Elements of a non-null list may still be null.
        fun readStringList(parcel: Parcel, header: Int): ArrayList<String?>? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) {
                return null
            } else {
                val stringList = parcel.createStringArrayList()
                parcel.setDataPosition(position + size)
                return stringList
            }
        }

        // Elements are built with the given creator, and the position is then reset to start plus
        // length.
        fun <T> readTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            return if (size == 0) {
                null
            } else {
                val array = parcel.createTypedArray(creator)
                parcel.setDataPosition(position + size)
                array
            }
        }

        // Same as readTypedArray, but returns an ArrayList.
        fun <T> readTypedList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            return if (size == 0) {
                null
            } else {
                val list = parcel.createTypedArrayList(creator)
                parcel.setDataPosition(position + size)
                list
            }
        }

        // Requires the field length to match exactly. Example: an int field whose header carries
        // length 8 throws "Expected size 4 got 8 (0x8)".
        fun validateSize(parcel: Parcel, header: Int, expectedSize: Int) {
            val actualSize = readSize(parcel, header)
            if (actualSize != expectedSize) {
                val hexString = Integer.toHexString(actualSize)
                throw ParcelParseException(
                    "Expected size ${expectedSize} got ${actualSize} (0x${hexString})",
                    parcel
                )
            }
        }

        // Same check as validateSize, but on a length already read, so the parcel position is not
        // touched.
        fun checkSize(parcel: Parcel, actualSize: Int, expectedSize: Int) {
            if (actualSize != expectedSize) {
                val hexString = Integer.toHexString(actualSize)
                throw ParcelParseException(
                    "Expected size ${expectedSize} got ${actualSize} (0x${hexString})",
                    parcel
                )
            }
        }

        // The cast throws ClassCastException if the creator returns something that is not
        // Parcelable.
        fun readParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<*>): Parcelable? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) {
                return null
            }

            val parcelable = creator.createFromParcel(parcel) as Parcelable
            parcel.setDataPosition(position + size)
            return parcelable
        }

        // A 0 length gives null, which is distinct from an empty string stored with a nonzero
        // length.
        fun readString(parcel: Parcel, header: Int): String? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) {
                return null
            }

            val string = parcel.readString()
            parcel.setDataPosition(position + size)
            return string
        }

        // A size mismatch returns false before any element is compared. Elements are compared with
        // equals, and a slice running past the array throws.
        fun rangeEqualsList(array: Array<Any?>, start: Int, size: Int, list: List<*>): Boolean {
            if (size != list.size) {
                return false
            }
            for (i in 0 until size) {
                if (array[start + i] != list[i]) {
                    return false
                }
            }
            return true
        }

        // The capacity 2 + 3 * size is only an initial hint. An element that is the collection
        // itself prints "(this Collection)", which avoids endless recursion when a collection
        // contains itself. Example: elements 1 and null give "[1, null]".
        fun arrayToString(array: Array<Any?>, start: Int, size: Int, collection: Collection<*>): String {
            val maxLength = 2 + size * 3
            val sb = StringBuilder(maxLength)
            sb.append("[")

            for (i in 0 until size) {
                if (i > 0) {
                    sb.append(", ")
                }

                val element = array[start + i]
                if (element === collection) {
                    sb.append("(this Collection)")
                } else {
                    sb.append(element)
                }
            }

            return sb.append("]").toString()
        }

        // Needs a declared no-argument constructor that is public. A missing or non-public
        // constructor fails before newInstance. An exception thrown inside the constructor arrives
        // as an uncaught InvocationTargetException, and a class that is not a ViewModel fails at
        // the cast.
        fun createViewModel(modelClass: Class<*>): ViewModel {
            val constructor: Constructor<*> = try {
                modelClass.getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }

            if (!Modifier.isPublic(constructor.modifiers)) {
                throw RuntimeException("Cannot create an instance of $modelClass")
            }
            try {
                val instance = constructor.newInstance()
                return instance as ViewModel
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }

        // Picks the credential class by type string. For the password and public-key types, a
        // missing field makes the !! throw, and the catch returns a CustomCredential of the same
        // type instead. The restore type has no such fallback and throws. Any unknown type becomes
        // a CustomCredential.
        fun createCredential(data: Bundle, type: String): Credential {

            return when (type) {
                "android.credentials.TYPE_PASSWORD_CREDENTIAL" -> {
                    try {
                        val id = data.getString("androidx.credentials.BUNDLE_KEY_ID")
                        val password = data.getString("androidx.credentials.BUNDLE_KEY_PASSWORD")
                        id!!
                        password!!
                        PasswordCredential(id, password)
                    } catch (e: Exception) {
                        CustomCredential(type, data)
                    }
                }

                "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL" -> {
                    try {

                        val response = data.getString("androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON")
                        response!!
                        PublicKeyCredential(response)
                    } catch (e: Exception) {
                        CustomCredential(type, data)
                    }
                }

                "androidx.credentials.TYPE_RESTORE_CREDENTIAL" -> {
                    // Restore handling: a missing response throws NoCredentialException. A
                    // response that is empty or does not parse as a JSON object throws
                    // IllegalArgumentException.
                    val response = data.getString("androidx.credentials.BUNDLE_KEY_GET_RESTORE_CREDENTIAL_RESPONSE")
                        ?: throw NoCredentialException("The device does not contain a restore credential.")
                    val credential = CustomCredential("androidx.credentials.TYPE_RESTORE_CREDENTIAL", data)
                    // The restore response has to be non-empty, valid JSON
                    if (response.isNotEmpty()) {
                        try {
                            JSONObject(response)
                            return credential
                        } catch (e: Exception) {
                        }
                    }
                    throw IllegalArgumentException("authenticationResponseJson must not be empty, and must be a valid JSON")
                }
                "androidx.credentials.TYPE_DIGITAL_CREDENTIAL" -> {
                    // The served androidx.credentials has no digital-credential type; it stays a
                    // custom credential of that type.
                    CustomCredential(type, data)
                }
                else -> {
                    return CustomCredential(type, data)
                }
            }
        }
    }
}
