/*
 * An abstract base class takes an integer mode, and its subclasses supply offset, margin, drag,
 * velocity and state hooks that work on views and margin layout params. The only concrete members
 * are the defaults and the mode-dependent hashCode and toString. The companion object holds static
 * helpers that don't depend on one another. They cover awaiting Play services Tasks from
 * coroutines, resolving theme colors, dimensions and drawables for Material views, and rewriting
 * Firestore filter trees into disjunctive normal form. Others map credential errors, compare and
 * round numbers, and backfill per-day usage statistics into SharedPreferences and record stores.
 */
package app.usage

import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Process
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TintTypedArray
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.core.os.LocaleListCompat
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialCustomException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialInterruptedException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

import app.cydevex.support.CydevexHelpers as UsageQueries
import app.cydevex.mode.KeyValue
import app.cydevex.mode.CydevexPrefs as LaunchCountPrefs
import app.cydevex.mode.UsagePrefs
import app.cydevex.mode.UsageRecordStore
import app.statistics.ArchivedSession as SessionRecord
import app.statistics.UsageRepository
import app.statistics.AppSession
import app.usage2.UnlockSession as TimeInterval
import app.usage2.UsageStatsHelper

import com.google.android.gms.tasks.Task
import com.google.android.material.resources.MaterialAttributes
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.firebase.firestore.core.CompositeFilter
import com.google.firebase.firestore.core.FieldFilter
import com.google.firebase.firestore.core.Filter
import com.google.firebase.firestore.core.InFilter
import com.google.firebase.firestore.util.Assert

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Method
import java.math.RoundingMode
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.properties.ReadOnlyProperty
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Within this class, mode is read only by hashCode and toString. Every other member is a hook
 * whose behavior each subclass defines.
 */
abstract class NavigationUtils(@JvmField val mode: Int) {

    abstract fun clampOffset(child: View?, top: Int): Int

    abstract fun clampOffsetTarget(child: View?, top: Int): Int

    abstract fun updateParams(
        lp: ViewGroup.MarginLayoutParams?,
        startMargin: Int,
        endMargin: Int
    )

    abstract fun setChildMarginValue(
        lp: ViewGroup.MarginLayoutParams?,
        margin: Int
    )

    abstract fun onReleaseView(
        child: View?,
        xVel: Float,
        yVel: Float
    )

    abstract fun updateChildMargin(
        lp: ViewGroup.MarginLayoutParams?
    ): Int

    abstract fun calculateOffsetRatio(offset: Int): Float

    abstract fun getScrollOffset(view: View?): Int

    abstract fun getScrollRange(): Int

    abstract fun getCollapsedOffset(): Int

    abstract fun shouldPreventExpand(
        child: View?,
        yVel: Float
    ): Boolean

    abstract fun isViewDraggable(view: View?): Boolean

    abstract fun getExpandedOffset(): Int

    abstract fun applyState(child: View?, dx: Int, dy: Int)

    abstract fun isScrolling(yVel: Float): Boolean

    abstract fun getChildHeight(containerView: CoordinatorLayout): Int

    abstract fun getChildOffset(lp: ViewGroup.MarginLayoutParams?): Int

    abstract fun isEffectivelyScrolling(xVel: Float, yVel: Float): Boolean

    /**
     * The default does nothing, so a subclass overrides it only when it must react to a new state
     * value.
     */
    open fun onStateChanged(child: View?, newState: Int) {
    }

    abstract fun getMaxOffset(): Int

    abstract fun setState(state: Int)

    abstract fun getState(): Int

    abstract fun canCaptureView(child: View?, id: Int): Boolean

    /**
     * Returns 0 unless a subclass overrides it. getExtraOffset below has the same default.
     */
    open fun getDragRange(view: View?): Int {
        return 0
    }

    open fun getExtraOffset(): Int {
        return 0
    }

    /**
     * When mode is 4, the hash comes from toString, which then returns the simple class name. All
     * instances of one subclass therefore share a hash. Any other mode keeps the inherited
     * identity hash.
     */
    override fun hashCode(): Int {
        return when (this.mode) {
            4 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    /**
     * With mode 4 this returns the runtime class's simple name. The !! requires that name to
     * exist, and anonymous subclasses have none.
     */
    override fun toString(): String {
        return if (this.mode != 4) {
            super.toString()
        } else this::class.simpleName!!
    }

    companion object {
        /**
         * Suspends until a Play services Task finishes and returns its result. A task that has
         * already finished is handled without suspending; otherwise a completion listener resumes
         * the coroutine. Both paths check for an exception before checking for cancellation, so a
         * stored exception takes precedence.
         */
        @JvmStatic
        suspend fun <T> awaitTask(task: Task<T>): T {
            if (task.isComplete) {
                val exception = task.exception
                if (exception != null) {
                    throw exception
                }
                // Cancellation is reported as java.util.concurrent.CancellationException.
                // Coroutines treat that as cancellation rather than as a failure.
                if (task.isCanceled) {
                    throw CancellationException("Task " + task + " was cancelled normally.")
                }
                return task.result
            }
            // The listener runs on whichever thread completes the task. Cancelling the waiting
            // coroutine neither removes the listener nor cancels the task.
            return suspendCancellableCoroutine { continuation ->
                // Completion callbacks run directly on the thread that completes the task.
                task.addOnCompleteListener(Executor { command -> command.run() }) { completed ->
                    val exception = completed.exception
                    if (exception != null) {
                        continuation.resumeWithException(exception)
                    } else if (completed.isCanceled) {
                        // A cancelled task cancels the continuation, so the caller sees a
                        // CancellationException, as on the fast path above.
                        continuation.cancel()
                    } else {
                        continuation.resume(completed.result)
                    }
                }
            }
        }

        /**
         * Returns the exception to report for a FileNotFoundException in directory str. It reads a
         * per-user system property through reflection. When that property isn't "true" and a
         * directory is given, it probes the directory by creating a throwaway file. Any failure
         * while reading the property is attached to th as a suppressed exception instead of being
         * thrown.
         */
        @JvmStatic
        fun diagnoseFileNotFound(str: String?, th: FileNotFoundException): Exception {
            var ceAvailable = false
            try {
                val checkMethod: Method =
                    Class.forName("android.os.SystemProperties").getMethod(
                        "get",
                        String::class.java,
                        String::class.java
                    )
                // The user id is read by writing the process's UserHandle into a Parcel and
                // reading back its first int. Any failure leaves the id at 0.
                var userId = 0
                try {
                    val obtain = Parcel.obtain()
                    try {
                        Process.myUserHandle().writeToParcel(obtain, 0)
                        obtain.setDataPosition(0)
                        userId = obtain.readInt()
                    } finally {
                        obtain.recycle()
                    }
                } catch (unused: Throwable) {
                    // The user id stays 0 when the handle can't be read.
                }
                // The property name embeds the user id, so user id 10 queries
                // sys.user.10.ce_available. "false" is returned when the property is unset.
                val invoke = checkMethod.invoke(
                    null,
                    "sys.user." + userId + ".ce_available",
                    "false"
                ) as String
                // Only the exact string "true" counts. Any other value, or a reflection failure,
                // leaves ceAvailable false and leads to the file probe.
                ceAvailable = invoke == "true"
            } catch (e4: Throwable) {
                th.addSuppressed(e4)
            }
            if (!ceAvailable && str != null) {
                // An existing probe file is deleted first. createNewFile then tests whether a file
                // can be created now, not whether one is already there.
                val file = File(str, "siblingTestFile.txt")
                if (file.exists()) {
                    file.delete()
                }
                try {
                    // If the file can be created, th is returned unchanged. Only an IOException
                    // here routes th through m0.P_2, whose result is returned instead.
                    file.createNewFile()
                } catch (e6: IOException) {
                    return m0.P_2(th)
                } finally {
                    // The finally block runs on both the success and the IOException path, so the
                    // probe file is deleted either way.
                    file.delete()
                }
                return th
            }
            return th
        }

        /**
         * Resolves attribute i against the view's theme, throwing when the attribute is absent.
         * The resulting TypedValue is then turned into a color by resolveColor.
         */
        @JvmStatic
        fun resolveViewColor(view: View, i: Int): Int {
            return resolveColor(view.context, MaterialAttributes.resolveTypedValueOrThrow(view, i))
        }

        /**
         * A value backed by a resource id is loaded with context.getColor. An inline color has
         * resourceId 0, and its data field already holds the ARGB int.
         */
        @JvmStatic
        fun resolveColor(context: Context, value: TypedValue): Int {
            val resourceId = value.resourceId
            if (resourceId != 0) {
                return context.getColor(resourceId)
            }
            return value.data
        }

        /**
         * Falls back to defaultColor only when the attribute isn't defined in the theme. A defined
         * attribute always goes through resolveColor.
         */
        @JvmStatic
        fun getColorOrDefault(context: Context, attr: Int, defaultColor: Int): Int {
            val color: Int? = getColorOrNull(context, attr)
            if (color != null) {
                return color
            }
            return defaultColor
        }

        /**
         * Returns null instead of throwing when attr is missing from the theme, so callers choose
         * their own fallback.
         */
        @JvmStatic
        fun getColorOrNull(context: Context, attr: Int): Int? {
            val value: TypedValue? = MaterialAttributes.resolve(context, attr)
            if (value != null) {
                return resolveColor(context, value)
            }
            return null
        }

        /**
         * Reads a text size from style resource i using the TextAppearance styleable. Index 4 is
         * tried first, then index 2. Returns 0 when i is 0 or neither index holds a value.
         */
        @JvmStatic
        fun resolveDimensionFromAttr(context: Context, i: Int): Int {
            if (i != 0) {
                val obtainStyledAttributes: TypedArray = context.obtainStyledAttributes(
                    i,
                    androidx.appcompat.R.styleable.TextAppearance
                )
                val typedValue = TypedValue()
                var hasValue: Boolean = obtainStyledAttributes.getValue(4, typedValue)
                if (!hasValue) {
                    hasValue = obtainStyledAttributes.getValue(2, typedValue)
                }
                // Recycling before the value is used is fine, because getValue copied the data
                // into the separate typedValue object.
                obtainStyledAttributes.recycle()
                if (hasValue) {
                    // Sp values are scaled by density alone, not by the user's font scale. For
                    // example, 14sp on a density-2 screen yields 28px whatever the font size
                    // setting is. Other units go through complexToDimensionPixelSize.
                    return if (typedValue.complexUnit == TypedValue.COMPLEX_UNIT_SP) {
                        Math.round(
                            TypedValue.complexToFloat(typedValue.data)
                                * context.resources.displayMetrics.density
                        )
                    } else TypedValue.complexToDimensionPixelSize(
                        typedValue.data,
                        context.resources.displayMetrics
                    )
                }
            }
            // Both the i == 0 case and the no-value case end here.
            return 0
        }

        /**
         * Reads dimension i from typedArray, with i2 as the default. When the entry is a theme
         * attribute reference, that attribute is resolved against the context's theme. TypedArray
         * can't turn an unresolved reference into a size by itself.
         */
        @JvmStatic
        fun resolveDimensionPixelSize(
            context: Context,
            typedArray: TypedArray,
            i: Int,
            i2: Int
        ): Int {
            val typedValue = TypedValue()
            if (typedArray.getValue(i, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                val attrResId: Int = typedValue.data
                val obtainStyledAttributes: TypedArray =
                    context.theme.obtainStyledAttributes(intArrayOf(attrResId))
                val dimensionPixelSize: Int = obtainStyledAttributes.getDimensionPixelSize(0, i2)
                obtainStyledAttributes.recycle()
                return dimensionPixelSize
            }
            return typedArray.getDimensionPixelSize(i, i2)
        }

        /**
         * Resource-backed entries are loaded through AppCompatResources, so AppCompat's drawable
         * loading applies. Entries without a resource id, or ones AppCompat returns null for, fall
         * back to typedArray.getDrawable, which may itself return null.
         */
        @JvmStatic
        fun resolveDrawable(context: Context, typedArray: TypedArray, i: Int): Drawable? {
            if (typedArray.hasValue(i)) {
                val resourceId: Int = typedArray.getResourceId(i, 0)
                if (resourceId != 0) {
                    val loadDrawable: Drawable? = AppCompatResources.getDrawable(context, resourceId)
                    if (loadDrawable != null) {
                        return loadDrawable
                    }
                }
            }
            return typedArray.getDrawable(i)
        }

        /**
         * Returns the stored value for key, or defaultValue when the key has no entry. The result
         * is typed Any because the key's value type is a wildcard.
         */
        @JvmStatic
        fun Preferences.getOrDefault(key: Preferences.Key<*>, defaultValue: Serializable): Any {
            return this[key] ?: defaultValue
        }

        /**
         * 0 short-circuits to false. Otherwise, relative luminance above 0.5 counts as light:
         * white (1.0) is light, and mid grey 0x808080 (about 0.22) is not.
         */
        @JvmStatic
        fun isColorLight(i: Int): Boolean {
            return i != 0 && ColorUtils.calculateLuminance(i) > 0.5
        }

        /**
         * Scales the overlay's own alpha by overlayAlpha, then composites the overlay over
         * backgroundColor. An opaque overlay with overlayAlpha 0.5 gets alpha round(255 × 0.5) =
         * 128 before blending.
         */
        @JvmStatic
        fun layerColors(backgroundColor: Int, overlayAlpha: Float, overlayColor: Int): Int {
            return ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(
                    overlayColor,
                    Math.round(Color.alpha(overlayColor) * overlayAlpha)
                ),
                backgroundColor
            )
        }

        /**
         * Scales the color's existing alpha by alpha/255 using integer division. For example, an
         * alpha of 200 with alpha 128 gives 200 × 128 / 255 = 25600 / 255 = 100.
         */
        @JvmStatic
        fun multiplyAlpha(color: Int, alpha: Int): Int {
            return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255)
        }

        /**
         * Acts only when the drawable's elevation overlay is enabled. It sums the elevation of
         * every View ancestor and passes the total to the drawable as its parent absolute
         * elevation. The walk stops at the first parent that isn't a View, such as the view root.
         */
        @JvmStatic
        fun updateElevation(
            view: View,
            materialShapeDrawable: MaterialShapeDrawable
        ) {
            if (materialShapeDrawable.isElevationOverlayEnabled) {
                var f: Float = 0.0f
                var parent: ViewParent? = view.parent
                while (parent is View) {
                    f += parent.elevation
                    parent = parent.parent
                }
                materialShapeDrawable.setParentAbsoluteElevation(f)
            }
        }

        /**
         * Applies path to the outline with the broadest call each API level allows. From R any
         * path is accepted. On Q, setConvexPath rejects non-convex paths with
         * IllegalArgumentException. Below Q, the path is applied only after isConvex confirms it.
         * A path that can't be applied leaves the outline untouched.
         */
        @JvmStatic
        fun setOutlineToPath(outline: Outline, path: Path) {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.R) {
                outline.setPath(path)
                return
            }
            if (sdkInt >= Build.VERSION_CODES.Q) {
                try {
                    outline.setConvexPath(path)
                } catch (e: IllegalArgumentException) {
                    // Non-convex paths are rejected here; the outline stays unchanged.
                }
                return
            }
            if (path.isConvex) {
                outline.setConvexPath(path)
            }
        }

        /**
         * Returns a list only for plain color drawables. A ColorDrawable becomes a single-color
         * list; a ColorStateListDrawable, available from Q, yields its own list. Null, other
         * drawable types and older API levels give null.
         */
        @JvmStatic
        fun getColorStateListOrNull(drawable: Drawable?): ColorStateList? {
            if (drawable is ColorDrawable) {
                return ColorStateList.valueOf(drawable.color)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && drawable is ColorStateListDrawable) {
                return drawable.colorStateList
            }
            return null
        }

        /**
         * Replaces each %s in str with the next argument, in order. Leftover placeholders stay
         * literal, and leftover arguments are appended in brackets. So ("x %s", 1, 2, 3) gives "x
         * 1 [2, 3]", and ("%s and %s", 1) gives "1 and %s".
         */
        @JvmStatic
        fun lenientFormat(str: String, vararg objArr: Any?): String {
            // Reserves 16 extra chars per argument. StringBuilder grows past this if the arguments
            // are longer.
            val sb = StringBuilder(str.length + (objArr.size shl 4))
            var i = 0
            var i2 = 0
            while (i < objArr.size) {
                val indexOf: Int = str.indexOf("%s", i2)
                if (indexOf == -1) {
                    break
                }
                // Copies the literal text between the end of the previous placeholder (i2) and
                // this one. i2 then moves past the two chars of %s.
                sb.append(str, i2, indexOf)
                sb.append(safeToString(objArr[i]))
                i2 = indexOf + 2
                i++
            }
            sb.append(str, i2, str.length)
            // Once placeholders run out, the remaining arguments are joined with ", " inside " ["
            // and "]".
            if (i < objArr.size) {
                var s = " ["
                while (i < objArr.size) {
                    sb.append(s)
                    sb.append(safeToString(objArr[i]))
                    i++
                    s = ", "
                }
                sb.append(']')
            }
            return sb.toString()
        }

        /**
         * Never lets an argument's toString throw. null becomes "null". A throwing toString is
         * logged at WARNING and replaced by a marker made from the class name and identity hash,
         * shaped like <Name@hex threw ExceptionName>.
         */
        @JvmStatic
        fun safeToString(obj: Any?): String {
            if (obj == null) {
                return "null"
            }
            return try {
                obj.toString()
            } catch (e: Exception) {
                val name: String = obj.javaClass.name
                val hexString: String =
                    Integer.toHexString(System.identityHashCode(obj))
                val str = "$name@$hexString"
                Logger.getLogger("com.google.common.base.Strings")
                    .logp(
                        Level.WARNING,
                        "com.google.common.base.Strings",
                        "lenientToString",
                        "Exception during lenientFormat for $str",
                        e
                    )
                val name2: String = e.javaClass.name
                StringBuilder().append("<").append(str).append(" threw ").append(name2).append(">").toString()
            }
        }

        /**
         * Prefers AppCompatResources for resource-backed entries. Otherwise it falls back to the
         * TintTypedArray's own color state list, which is null when the attribute is absent.
         */
        @JvmStatic
        fun resolveColorStateList(
            context: Context,
            themedAttributes: TintTypedArray,
            i: Int
        ): ColorStateList? {
            if (themedAttributes.hasValue(i)) {
                val resourceId = themedAttributes.getResourceId(i, 0)
                if (resourceId != 0) {
                    val b: ColorStateList? = AppCompatResources.getColorStateList(context, resourceId)
                    if (b != null) {
                        return b
                    }
                }
            }
            return themedAttributes.getColorStateList(i)
        }

        /**
         * Uses the same lookup order as resolveColorStateList, but for a plain TypedArray.
         */
        @JvmStatic
        fun loadColorStateList(context: Context, typedArray: TypedArray, i: Int): ColorStateList? {
            if (typedArray.hasValue(i)) {
                val resourceId = typedArray.getResourceId(i, 0)
                if (resourceId != 0) {
                    val b: ColorStateList? = AppCompatResources.getColorStateList(context, resourceId)
                    if (b != null) {
                        return b
                    }
                }
            }
            return typedArray.getColorStateList(i)
        }

        /**
         * Flattens a filter tree by one level. Field filters pass through, and a composite with
         * one child collapses to that child's simplified form. A composite with any composite
         * child has every child simplified, and same-operator composite children are merged into
         * it. AND(a, AND(b, c)) becomes AND(a, b, c), while AND(a, OR(b, c)) keeps the OR. A
         * composite whose children are all field filters is returned as is.
         */
        @JvmStatic
        fun simplifyFilter(filter: Filter): Filter {
            checkFilter(filter)
            if (filter is FieldFilter) {
                return filter
            }
            val d: CompositeFilter = filter as CompositeFilter
            val unmodifiableList: List<Filter> = d.filters
            if (unmodifiableList.size == 1) {
                return simplifyFilter(unmodifiableList[0])
            }
            // The loop only checks whether some child is composite. At the first one it rebuilds
            // from all children and returns, so at most one rebuild happens.
            for (child in d.filters) {
                if (child is CompositeFilter) {
                    val arrayList = ArrayList<Filter>()
                    val it: Iterator<Filter> = unmodifiableList.iterator()
                    while (it.hasNext()) {
                        arrayList.add(simplifyFilter(it.next()))
                    }
                    val arrayList2 = ArrayList<Filter>()
                    val it2: Iterator<Filter> = arrayList.iterator()
                    while (it2.hasNext()) {
                        val next = it2.next()
                        if (next is FieldFilter) {
                            arrayList2.add(next)
                        } else if (next is CompositeFilter) {
                            if (next.operator == d.operator) {
                                arrayList2.addAll(next.filters)
                            } else {
                                arrayList2.add(next)
                            }
                        }
                    }
                    // When merging leaves a single filter, that filter is returned alone rather
                    // than wrapped in a one-child composite.
                    return if (arrayList2.size == 1) {
                        arrayList2[0]
                    } else CompositeFilter(arrayList2, d.operator)
                }
            }
            return d
        }

        /**
         * ANDs a field filter into a composite. For a conjunction the field is appended, so AND(x,
         * y) with f gives AND(x, y, f). For a disjunction it distributes: OR(x, y) with f gives
         * OR(f AND x, f AND y). Each part is built by andFilters, so nested composites recurse.
         */
        @JvmStatic
        fun distribute(fieldFilter: FieldFilter, compositeFilter: CompositeFilter): CompositeFilter {
            if (compositeFilter.isConjunction) {
                val added: List<Filter> = Collections.singletonList(fieldFilter)
                val combined = ArrayList<Filter>(compositeFilter.filters)
                combined.addAll(added)
                return CompositeFilter(combined, compositeFilter.operator)
            }
            val arrayList = ArrayList<Filter>()
            val it: Iterator<Filter> = compositeFilter.filters.iterator()
            while (it.hasNext()) {
                arrayList.add(andFilters(fieldFilter, it.next()))
            }
            return CompositeFilter(arrayList, CompositeFilter.Operator.OR)
        }

        /**
         * Builds left AND right and simplifies the result, pushing AND below OR so DNF inputs give
         * a DNF output. checkFilter requires both sides to be field or composite filters.
         */
        @JvmStatic
        fun andFilters(left: Filter, right: Filter): Filter {
            checkFilter(left)
            checkFilter(right)
            val combined: CompositeFilter
            if (left is FieldFilter && right is FieldFilter) {
                combined = CompositeFilter(
                    Arrays.asList<Filter>(left, right),
                    CompositeFilter.Operator.AND
                )
            } else if (left is FieldFilter && right is CompositeFilter) {
                combined = distribute(left, right)
            } else if (left is CompositeFilter && right is FieldFilter) {
                combined = distribute(right, left)
            } else {
                // Both sides are composites here. An empty composite on either side fails the hard
                // assertion before anything is merged.
                var leftComposite: CompositeFilter = left as CompositeFilter
                val rightComposite: CompositeFilter = right as CompositeFilter
                Assert.hardAssert(
                    !(leftComposite.filters.isEmpty() || rightComposite.filters.isEmpty()),
                    "Found an empty composite filter"
                )
                val operator = leftComposite.operator
                // Two conjunctions merge into one flat AND of both child lists.
                if (leftComposite.isConjunction && rightComposite.isConjunction) {
                    val merged = ArrayList<Filter>(leftComposite.filters)
                    merged.addAll(rightComposite.filters)
                    combined = CompositeFilter(merged, operator)
                } else {
                    // At least one side is an OR here. If left is the OR, it is distributed and
                    // right becomes the other side; otherwise right is distributed against left.
                    // Each child of the distributed OR is ANDed with the other side: OR(a, b) AND
                    // c becomes OR(a AND c, b AND c).
                    val disjunction: CompositeFilter =
                        if (operator == CompositeFilter.Operator.OR) leftComposite else rightComposite
                    if (operator == CompositeFilter.Operator.OR) {
                        leftComposite = rightComposite
                    }
                    val arrayList = ArrayList<Filter>()
                    val it: Iterator<Filter> = disjunction.filters.iterator()
                    while (it.hasNext()) {
                        arrayList.add(andFilters(it.next(), leftComposite))
                    }
                    combined = CompositeFilter(arrayList, CompositeFilter.Operator.OR)
                }
            }
            // Simplifying flattens the nested ANDs and ORs that the recursion produces.
            return simplifyFilter(combined)
        }

        @JvmStatic
        fun createPreferencesDataStore(
            name: String,
            corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null,
            produceMigrations: (Context) -> List<DataMigration<Preferences>> = { listOf() }
        ): ReadOnlyProperty<Context, DataStore<Preferences>> {
            val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
            return preferencesDataStore(name, corruptionHandler, produceMigrations, scope)
        }

        @JvmStatic
        fun createStrategy(i: Int): CornerTreatment {
            if (i != 0) {
                if (i != 1) {
                    return RoundedCornerTreatment()
                }
                return CutCornerTreatment()
            }
            return RoundedCornerTreatment()
        }

        /**
         * Hard-asserts that filter is a field or composite filter. Every filter transform here
         * calls it first, so null and other Filter kinds fail the assertion immediately.
         */
        @JvmStatic
        fun checkFilter(filter: Filter?) {
            Assert.hardAssert(
                filter is FieldFilter || filter is CompositeFilter,
                "Only field filters and composite filters are accepted."
            )
        }

        /**
         * Rewrites every IN filter in the tree as an OR of EQUAL filters, one per listed value:
         * field IN [1, 2] becomes OR(field == 1, field == 2). An IN with an empty list yields an
         * OR with no children. Other field filters pass through, and composites are rebuilt with
         * the same operator around their expanded children.
         */
        @JvmStatic
        fun expandInFilters(filter: Filter): Filter {
            checkFilter(filter)
            val arrayList = ArrayList<Filter>()
            if (filter is FieldFilter) {
                if (filter is InFilter) {
                    for (element in filter.value.arrayValue.valuesList) {
                        arrayList.add(
                            FieldFilter.create(
                                filter.field,
                                FieldFilter.Operator.EQUAL, element
                            )
                        )
                    }
                    return CompositeFilter(arrayList, CompositeFilter.Operator.OR)
                }
                return filter
            }
            val d: CompositeFilter = filter as CompositeFilter
            val var4: Iterator<Filter> = d.filters.iterator()
            while (var4.hasNext()) {
                arrayList.add(expandInFilters(var4.next()))
            }
            return CompositeFilter(arrayList, d.operator)
        }

        /**
         * Converts a filter to disjunctive normal form, an OR of ANDs of field filters. Children
         * are converted first and the rebuilt composite is simplified. If the result still isn't
         * DNF, it must be an AND with several children. Those children are folded with andFilters
         * from left to right, which distributes any OR: AND(OR(a, b), c) becomes OR(AND(a, c),
         * AND(b, c)).
         */
        @JvmStatic
        fun toDnf(filter: Filter): Filter {
            checkFilter(filter)
            if (filter is FieldFilter) {
                return filter
            }
            val d: CompositeFilter = filter as CompositeFilter
            // A one-child composite is treated as its only child.
            if (d.filters.size == 1) {
                return toDnf(filter.filters[0])
            }
            val arrayList = ArrayList<Filter>()
            val it: Iterator<Filter> = d.filters.iterator()
            while (it.hasNext()) {
                arrayList.add(toDnf(it.next()))
            }
            val simplifyFilter: Filter = simplifyFilter(CompositeFilter(arrayList, d.operator))
            if (isInDnf(simplifyFilter)) {
                return simplifyFilter
            }
            // An OR of DNF children is DNF once simplify merges the same-operator ones. These
            // assertions therefore expect only a multi-child AND to reach this point.
            Assert.hardAssert(
                simplifyFilter is CompositeFilter,
                "field filters are already in DNF form."
            )
            val d2: CompositeFilter = simplifyFilter as CompositeFilter
            Assert.hardAssert(
                d2.isConjunction,
                "Disjunction of filters all of which are already in DNF form is itself in DNF form."
            )
            val unmodifiableList: List<Filter> = d2.filters
            Assert.hardAssert(
                unmodifiableList.size > 1,
                "Single-filter composite filters are already in DNF form."
            )
            // The fold keeps the accumulated DNF on the left. Each step ANDs it with the next
            // child.
            var filter2: Filter = unmodifiableList[0]
            var i = 1
            while (i < unmodifiableList.size) {
                filter2 = andFilters(filter2, unmodifiableList[i])
                i++
            }
            return filter2
        }

        /**
         * Accepts a field filter, an AND with no composite child, or an OR whose children are all
         * field filters or flat ANDs. Anything deeper, such as AND(a, OR(b, c)), is rejected. An
         * empty AND or OR passes these checks.
         */
        @JvmStatic
        fun isInDnf(filter: Filter): Boolean {
            if (filter is FieldFilter) {
                return true
            }
            if (filter is CompositeFilter) {
                // A flat conjunction holds only field filters.
                if (filter.filters.none { it is CompositeFilter } && filter.isConjunction) {
                    return true
                }
                if (filter.operator == CompositeFilter.Operator.OR) {
                    for (child in filter.filters) {
                        if (child !is FieldFilter) {
                            if (child is CompositeFilter
                                && child.filters.none { it is CompositeFilter }
                                && child.isConjunction
                            ) {
                                continue
                            }
                            return false
                        }
                    }
                    return true
                }
            }
            return false
        }

        /**
         * Maps a credential error type string to a GetCredentialException subclass. Six exact type
         * strings map to their own exceptions. A type starting with the public-key DOM exception
         * prefix goes, with its message as a String, to o3.b_2.q. If that throws b0.a_2, a
         * GetCredentialCustomException with that type is returned instead. Every other type
         * becomes a GetCredentialCustomException with the type and the original message.
         */
        @JvmStatic
        fun createCredentialException(str: String, charSequence: CharSequence?): GetCredentialException {
            when (str) {
                "android.credentials.GetCredentialException.TYPE_UNKNOWN" ->
                    return GetCredentialUnknownException(charSequence)
                "androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION" ->
                    return GetCredentialUnsupportedException(charSequence)
                "android.credentials.GetCredentialException.TYPE_INTERRUPTED" ->
                    return GetCredentialInterruptedException(charSequence)
                "android.credentials.GetCredentialException.TYPE_USER_CANCELED" ->
                    return GetCredentialCancellationException(charSequence)
                "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL" ->
                    return NoCredentialException(charSequence)
                "androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION" ->
                    return GetCredentialProviderConfigurationException(charSequence)
            }
            if (str.startsWith("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION")) {
                val message: String? = charSequence?.toString()
                return try {
                    if (!str.startsWith("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION")) {
                        throw b0.a_2()
                    }
                    o3.b_2.q(str, message)
                } catch (e2: b0.a_2) {
                    GetCredentialCustomException(str, message)
                }
            }
            return GetCredentialCustomException(str, charSequence)
        }

        /**
         * True when the configured font scale is at least 1.3. The default 1.0 isn't large;
         * exactly 1.3 is.
         */
        @JvmStatic
        fun isLargeFontScale(context: Context): Boolean {
            return context.resources
                .configuration.fontScale >= 1.3f
        }

        /**
         * Builds the per-id preference key: 3 gives limit_hit_count_3.
         */
        @JvmStatic
        fun limitHitCountKey(i: Int): String {
            return "limit_hit_count_$i"
        }

        /**
         * Converts j with java.util.concurrent.TimeUnit, which truncates toward zero and saturates
         * at the Long bounds. 90 seconds converted to minutes gives 1.
         */
        @JvmStatic
        fun convertTimeUnit(
            j: Long,
            sourceUnit: DurationUnit,
            targetUnit: DurationUnit
        ): Long {
            return targetUnit.toTimeUnit().convert(j, sourceUnit.toTimeUnit())
        }

        /**
         * Packs the Google ID sign-in options: server client id str, nonce str2, no hosted-domain
         * filter, auto-select on, and the sign-in-with-Google credential subtype. The reading side
         * looks these values up by the exact key strings.
         */
        @JvmStatic
        fun createSignInBundle(str: String, str2: String): Bundle {
            val bundle: Bundle = Bundle()
            bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID", str)
            bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_NONCE", str2)
            bundle.putString("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_HOSTED_DOMAIN_FILTER", null)
            bundle.putBoolean("com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_AUTO_SELECT_ENABLED", true)
            bundle.putString(
                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE",
                "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL"
            )
            return bundle
        }

        /**
         * Truncates to midnight in the device's default time zone, so the result depends on that
         * zone. syncUsageStats uses it to align each day window.
         */
        @JvmStatic
        fun startOfDay(timeMillis: Long): Long {
            val cal: Calendar = Calendar.getInstance()
            cal.setTimeInMillis(timeMillis)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal.getTimeInMillis()
        }

        /** Encodes the calendar's date as yyyyMMdd. */
        @JvmStatic
        fun dayKey(calendar: Calendar): Int {
            val year = calendar.get(Calendar.YEAR)
            // Calendar months are zero-based, hence the +1. The tenth day of the third month
            // contributes 3 × 100 + 10 = 310 on top of year × 10000.
            return (calendar.get(Calendar.MONTH) + 1) * 100 + year * 10000 + calendar.get(Calendar.DAY_OF_MONTH)
        }

        @JvmStatic
        fun currentThreadId(): Long {
            return Thread.currentThread().getId()
        }

        /**
         * Rejects a size or step that is zero or negative. When the two are equal, and so both
         * invalid, the message names only size. Otherwise it names both, even if only one of them
         * is invalid.
         */
        @JvmStatic
        fun checkWindowSizeStep(size: Int, step: Int) {
            if (size <= 0 || step <= 0) {
                val message = if (size != step) {
                    "Both size " + size + " and step " + step + " must be greater than zero."
                } else {
                    "size " + size + " must be greater than zero."
                }
                throw IllegalArgumentException(message)
            }
        }

        /**
         * Alternates characters, starting with first. first must be as long as second or exactly
         * one char longer, so ("ace", "bd") gives "abcde". Any other length difference throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun interleave(first: String, second: String): String {
            val diff = first.length - second.length
            if (diff < 0 || diff > 1) {
                throw IllegalArgumentException("Invalid input received")
            }
            val builder = StringBuilder(first.length + second.length)
            for (i in 0 until first.length) {
                builder.append(first[i])
                if (second.length > i) {
                    builder.append(second[i])
                }
            }
            return builder.toString()
        }

        /**
         * Integer division that rounds away from zero, as RoundingMode.UP defines. 7 / 2 gives 4
         * and -7 / 2 gives -4. An exact quotient such as 6 / 2 stays 3 because the remainder is 0.
         */
        @JvmStatic
        fun divideRoundUp(p: Int, q: Int): Int {
            val mode = RoundingMode.UP
            if (q == 0) {
                throw ArithmeticException("/ by zero")
            }
            // Kotlin's / truncates toward zero, so div starts at 3 for 7 / 2 and rem is 7 - 2 × 3
            // = 1.
            var div = p / q
            val rem = p - q * div
            if (rem != 0) {
                // signum is 1 when p and q share a sign and -1 otherwise. The xor's sign bit
                // shifts down to 0 or -1, and OR 1 turns that into 1 or -1. For -7 / 2 it is -1,
                // so the truncated -3 becomes -4.
                val signum = (p xor q) shr 31 or 1
                val increment: Boolean = when (mode) {
                    RoundingMode.UNNECESSARY, RoundingMode.DOWN -> false
                    RoundingMode.UP -> true
                    RoundingMode.CEILING -> signum > 0
                    RoundingMode.FLOOR -> signum < 0
                    RoundingMode.HALF_EVEN, RoundingMode.HALF_DOWN, RoundingMode.HALF_UP -> {
                        val absRem = Math.abs(rem)
                        val cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem)
                        if (cmpRemToHalfDivisor == 0) {
                            false
                        } else {
                            cmpRemToHalfDivisor > 0
                        }
                    }
                    else -> throw AssertionError()
                }
                if (increment) {
                    div += signum
                }
            }
            return div
        }

        /**
         * Compares a double with a long. NaN sorts below every long. Doubles below
         * -9.223372036854776E18, or at or above 9.223372036854776E18 (the ends of the Long range),
         * are decided without conversion. Otherwise the truncated double is compared first, and
         * only a tie is settled by compareDoubles. For example, 5.5 against 5 truncates to 5,
         * ties, and then 5.5 > 5.0 gives 1.
         */
        @JvmStatic
        fun compareDoubleToLong(d: Double, l: Long): Int {
            if (d.isNaN()) {
                return -1
            }
            if (d < -9.223372036854776E18) {
                return -1
            }
            if (d >= 9.223372036854776E18) {
                return 1
            }
            val compare = d.toLong().compareTo(l)
            if (compare != 0) {
                return compare
            }
            return compareDoubles(d, l.toDouble())
        }

        /**
         * Orders ordinary values numerically, with 0.0 and -0.0 equal. NaN sorts above every
         * number and ties with another NaN. The NaN steps run only when <, > and == all failed,
         * which means at least one side is NaN.
         */
        @JvmStatic
        fun compareDoubles(d1: Double, d2: Double): Int {
            if (d1 < d2) {
                return -1
            }
            if (d1 > d2) {
                return 1
            }
            if (d1 == d2) {
                return 0
            }
            if (!d2.isNaN()) {
                return -1
            }
            if (!d1.isNaN()) {
                return 1
            }
            return 0
        }

        /**
         * Reads key as an Int, whatever type it was stored with. Numbers use toInt, which keeps
         * only the low 32 bits of out-of-range longs. Strings are parsed as a Long first, then as
         * an Int. A missing key, an unparsable string or any other type gives 0.
         */
        @JvmStatic
        fun readIntPreference(preferences: SharedPreferences, key: String): Int {
            val value = preferences.all[key]
            if (value is Int) {
                return value
            }
            if (value is Long) {
                return value.toInt()
            }
            if (value is Number) {
                return value.toInt()
            }
            if (value is String) {
                val asLong = value.toLongOrNull()
                if (asLong != null) {
                    return asLong.toInt()
                }
                val asInt = value.toIntOrNull()
                if (asInt != null) {
                    return asInt
                }
            }
            return 0
        }

        /**
         * Stores the chosen tag under app_language in cydevex_prefs, with apply writing it
         * asynchronously, then applies it through AppCompat. "system" is stored as is but applied
         * as an empty locale list, which AppCompat treats as following the system locales.
         */
        @JvmStatic
        fun setAppLanguage(application: Application, language: String) {
            val sharedPreferences = application.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("app_language", language)
            editor.apply()
            val locales = LocaleListCompat.forLanguageTags(if (language == "system") "" else language)
            AppCompatDelegate.setApplicationLocales(locales)
        }

        /**
         * Runs the usage history backfill while the stored backfill version is below 5 and
         * usage access is allowed; returns whether new data was found.
         */
        @JvmStatic
        fun backfillUsageHistoryIfNeeded(context: Context): Boolean {
            val sharedPreferences = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
            // The version may have been stored with any type. A non-Int is read, clamped to
            // 0..Int.MAX_VALUE and rewritten as an Int, so later reads find an Int. An Int is used
            // without clamping, and a missing key means 0.
            val stored = sharedPreferences.all["usage_history_backfill_version"]
            val version: Int
            if (stored == null) {
                version = 0
            } else {
                version = when (stored) {
                    is Int -> stored
                    is Long -> stored.coerceIn(0L, 2147483647L).toInt()
                    is Number -> stored.toLong().coerceIn(0L, 2147483647L).toInt()
                    is String -> stored.toLongOrNull()?.coerceIn(0L, 2147483647L)?.toInt() ?: 0
                    else -> 0
                }
                if (stored !is Int) {
                    val editor = sharedPreferences.edit()
                    editor.putInt("usage_history_backfill_version", version)
                    editor.apply()
                }
            }
            // Below version 5 the backfill needs usage stats access. Without MODE_ALLOWED nothing
            // is written and the version stays as it was, so a later call tries again.
            if (version < 5) {
                val appOps = context.getSystemService("appops") as AppOpsManager
                if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED) {
                    UsagePrefs.prepare(context)
                    val keys = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).all.keys
                    // syncUsageStats gets checkHistory true only when no key in cydevex_prefs
                    // starts with usage_day_.
                    val hasUsageDays = keys.any { it.startsWith("usage_day_") }
                    // runCatching turns any exception from the sync into a failure. A failure
                    // leaves the version unchanged and falls through to return false. A success
                    // sets the version to 5, so later calls skip the backfill.
                    val result = runCatching { syncUsageStats(context, !hasUsageDays) }
                    if (result.isSuccess) {
                        val editor = sharedPreferences.edit()
                        editor.putInt("usage_history_backfill_version", 5)
                        editor.apply()
                        return result.getOrDefault(false)
                    }
                }
            }
            return false
        }

        /**
         * Stores usage data day by day, from the later of January 1st and 119 days ago up to today.
         * Returns whether anything new was recorded.
         */
        @JvmStatic
        fun syncUsageStats(context: Context, checkHistory: Boolean): Boolean {
            val now: Long = System.currentTimeMillis()
            val startOfToday: Long = startOfDay(now)
            val cal: Calendar = Calendar.getInstance()
            cal.setTimeInMillis(now)
            cal.set(Calendar.MONTH, Calendar.JANUARY)
            cal.set(Calendar.DAY_OF_MONTH, 1)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val firstDay: Long = cal.getTimeInMillis()
            // Day windows begin at the later of January 1st of the current year and midnight 119
            // days ago. Late in the year that covers 120 days including today; early in the year
            // it begins on January 1st.
            val earliestForFullQuery: Long = startOfDay(now - TimeUnit.DAYS.toMillis(119))
            // Days starting at or after midnight six days ago (seven days including today) have
            // their launch counts replaced. Older days only have counts raised.
            val sixDaysAgoStart: Long = startOfDay(now - TimeUnit.DAYS.toMillis(6))
            var hasNew: Boolean = false
            var dayStart: Long = Math.max(
                firstDay,
                earliestForFullQuery
            )
            // Each pass handles one local day. Advancing with Calendar.add rather than a fixed 24
            // hours keeps windows aligned to midnight across clock changes.
            while (dayStart <= startOfToday) {
                val cal2: Calendar = Calendar.getInstance()
                cal2.setTimeInMillis(dayStart)
                cal2.add(Calendar.DAY_OF_YEAR, 1)
                val nextDay: Long = cal2.getTimeInMillis()
                // Today's window ends at now instead of the next midnight. The loop still advances
                // to nextDay, so it stops after today.
                val dayEnd: Long = Math.min(nextDay, now)
                val cal3: Calendar = Calendar.getInstance()
                cal3.setTimeInMillis(dayStart)
                // Builds the same yyyyMMdd key as dayKey, computed inline.
                val dayKey: Int = (cal3.get(Calendar.MONTH) + 1) * 100 + cal3.get(Calendar.YEAR) * 10000 + cal3.get(Calendar.DAY_OF_MONTH)
                if (checkHistory) {
                    val it: Iterator<Map.Entry<String, Long>> =
                        UsageStatsHelper.getForegroundDurations(
                            context,
                            dayStart,
                            dayEnd
                        )
                            .entries
                            .iterator()
                    while (it.hasNext()) {
                        val entry = it.next()
                        val packageName: String = entry.key
                        val valueOf: Long = entry.value
                        val prev: Long
                        // A blank package name is compared against 0 without reading preferences,
                        // so any positive duration for it sets hasNew.
                        if (packageName.isBlank()) {
                            prev = 0L
                        } else {
                            UsagePrefs.prepare(context)
                            // prev is read before saveUsage runs for this entry, so the comparison
                            // uses the value stored before this sync. A negative stored value
                            // counts as 0.
                            prev = context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getLong(
                                UsagePrefs.usageKey(
                                    dayKey,
                                    packageName
                                ), 0L
                            ).coerceAtLeast(0L)
                        }
                        UsagePrefs.saveUsage(context, dayKey, packageName, valueOf)
                        // Only growth counts as new. An unchanged or smaller duration is still
                        // passed to saveUsage but doesn't set hasNew.
                        if (valueOf > prev) {
                            hasNew = true
                        }
                    }
                }
                // Any non-empty result from the three queries below sets hasNew, even if the same
                // data was stored by an earlier run.
                val sessions: List<AppSession> = UsageQueries.getRecentUsageSessions(context, dayStart, dayEnd)
                if (sessions.isNotEmpty()) {
                    val records: List<SessionRecord> = sessions.map { session ->
                        SessionRecord(
                            session.packageName,
                            session.startMs,
                            session.endMs
                        )
                    }
                    UsageRepository.saveSessions(context, records)
                    hasNew = true
                }
                // Launch counts come from the day's usage events, keyed by package. An empty map
                // skips the writes and leaves hasNew as it was.
                val reportedLaunches: Map<String, Int> = UsageStatsHelper.countLaunchesFromEvents(context, dayStart, dayEnd)
                if (reportedLaunches.isNotEmpty()) {
                    // Recent days take the reported counts wholesale through replaceLaunchCounts.
                    // Older days go through setLaunchCountIfHigher one package at a time.
                    if (dayStart >= sixDaysAgoStart) {
                        LaunchCountPrefs.replaceLaunchCounts(
                            context,
                            dayKey,
                            reportedLaunches
                        )
                    } else {
                        val var18: Iterator<Map.Entry<String, Int>> =
                            reportedLaunches.entries.iterator()
                        while (var18.hasNext()) {
                            val entry = var18.next()
                            val currentLaunches: Int = entry.value
                            LaunchCountPrefs.setLaunchCountIfHigher(
                                context,
                                dayKey,
                                entry.key,
                                currentLaunches
                            )
                        }
                    }
                    hasNew = true
                }
                val intervals: Iterable<TimeInterval> =
                    UsageQueries.getForegroundSessions(context, dayStart, dayEnd)
                val intervalRecords: List<KeyValue> = intervals.map { interval ->
                    KeyValue(interval.startMs, interval.endMs)
                }
                // Intervals are saved together as one list per day. An empty day writes nothing.
                if (intervalRecords.isNotEmpty()) {
                    UsageRecordStore.save(context, intervalRecords)
                    hasNew = true
                }
                dayStart = nextDay
            }
            // onSyncFinished runs once, after every day has been processed, even when nothing new
            // was found.
            UsageRepository.onSyncFinished(context)
            return hasNew
        }

    }
}
