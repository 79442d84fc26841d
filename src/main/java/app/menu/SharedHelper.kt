/*
 * Implements several unrelated callback interfaces in one class, mostly as no-ops or fixed
 * answers, and adds a few standalone helpers. Within this class, kind is read only by toString,
 * and the View constructor sets it to 9. closeDatabase shuts the shared StatsDatabase down and
 * clears its static reference. applyCardInsets syncs a card background with its CardView and
 * computes shadow padding. The companion builds bounded buffers and retry policies.
 */
package app.menu

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import at.solmerel.cydevex.lite.data.statistics.StatsDatabase
import buffers.Buffer
import cards.CardDelegate
import cardview.CardBackground
import androidx.cardview.widget.CardView
import cardview.CardShadow
import com.google.android.gms.internal.firebase_auth_api.k3_2
import core.CloseCallback
import entries.EntryAction
import events.EventListener
import androidx.core.view.SoftwareKeyboardControllerCompat
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import org.json.JSONObject
import retry.RetryOptions
import retry.RetryPolicy
import retry.RetryPolicyProvider
import androidx.datastore.core.CorruptionException
import androidx.preference.Preference.SummaryProvider
import streams.BoundedStream
import streams.TimeoutSpec
import time.Clock

open class SharedHelper(
    @JvmField val kind: Int
) : EntryAction, CardDelegate, EventListener, RetryPolicyProvider, SummaryProvider<Preference>, m0.c_2 {

    /** Builds a SoftwareKeyboardControllerCompat for the view; the result is not stored here. */
    constructor(view: View) : this(9) {
        SoftwareKeyboardControllerCompat(view)
    }

    override fun perform() {}

    /**
     * Never returns normally: the given exception is thrown as is, so callers see the
     * CorruptionException itself.
     */
    override fun rethrowChecked(exception: CorruptionException): Any? {
        throw exception
    }

    /**
     * Both clock and json are ignored, and each call yields a fresh policy from createRetryPolicy.
     */
    override fun parseRetryPolicy(clock: Clock, json: JSONObject): RetryPolicy {
            return createRetryPolicy(clock)
    }

    fun closeDatabase() {
        synchronized(this) {
            val database = StatsDatabase.instance
            if (database != null) {
                val barrier = database.attributes
                // Only the caller that flips the flag from false to true waits for the counter and
                // runs onClose. A caller that finds the flag already true skips both steps.
                val acquired = synchronized(barrier) {
                    (barrier.flag as AtomicBoolean).compareAndSet(false, true)
                }

                if (acquired) {
                    val counter = barrier.counter as AtomicInteger
                    // wait until no operation is still using the database
                    while (counter.get() != 0) {
                    }

                    (barrier.onClose as CloseCallback).invoke()
                }
            }
            // Cleared in every case, including when no instance existed or when another caller had
            // already started closing it.
            StatsDatabase.instance = null
        }
    }

    fun matchesQuery(text: CharSequence): Boolean = false
    override fun getTitle(): String? = null
    fun getScale(f: Float): Float = 1.0F

    fun applyCardInsets(delegate: k3_2, elevation: Float) {
        val background: CardBackground = (delegate.b as Drawable) as CardBackground
        val card: CardView = delegate.c as CardView
        val useCompatPadding: Boolean = card.useCompatPadding
        val preventCornerOverlap: Boolean = card.preventCornerOverlap
        // The background is updated, re-bounded and invalidated only when one of the three values
        // differs from the card, so an unchanged card causes no redraw.
        if (elevation != background.elevation || background.useCompatPadding != useCompatPadding || background.preventCornerOverlap != preventCornerOverlap) {
            background.elevation = elevation
            background.useCompatPadding = useCompatPadding
            background.preventCornerOverlap = preventCornerOverlap
            background.updateBounds(null)
            background.invalidateSelf()
        }
        // Without compat padding, zero is passed for all four sides.
        if (!card.useCompatPadding) {
            delegate.t(0, 0, 0, 0)
            return
        }
        val current = (delegate.b as Drawable) as CardBackground
        val currentElevation = current.elevation
        val radius: Float = current.radius
        val preventCorner: Boolean = card.preventCornerOverlap
        // ceil rounds fractional padding up, so 3.2 becomes 4 and the padding is never below the
        // computed value. The horizontal value is passed for the first and third sides, the
        // vertical value for the second and fourth.
        val horizontal = ceil(CardShadow.horizontalPadding(currentElevation, radius, preventCorner)).toInt()
        val vertical = ceil(CardShadow.verticalPadding(currentElevation, radius, preventCorner)).toInt()
        delegate.t(
            horizontal,
            vertical,
            horizontal,
            vertical
        )
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        val editTextPreference: EditTextPreference = preference as EditTextPreference
        // TextUtils.isEmpty treats null and empty text alike, so an unset or empty preference
        // shows the fallback resource string. Any preference that is not an EditTextPreference
        // fails the cast.
        return if (TextUtils.isEmpty(editTextPreference.text)) editTextPreference.context.getString(2131952652) else editTextPreference.text
    }

    override fun onEventData(v: Int, serializable: Serializable?) {}

    override fun toString(): String {
        return when (kind) {
            // With kind 13, a hashCode of 255 gives "CreationExtras.Key@ff<Bundle>". Every other
            // kind uses the default Object text.
            13 -> "CreationExtras.Key@" + hashCode().toString(16) + "<" + Bundle::class.simpleName + ">"
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        var instance: SharedHelper? = null

        @JvmStatic
        fun createBuffer(size: Int): BoundedStream {
            // Clamps size to the range 4096 to 1048576: 100 gives 4096, 50000 stays 50000, and
            // 2000000 gives 1048576.
            val capacity = Math.min(1048576, Math.max(4096, size))
            return BoundedStream(Buffer(), capacity)
        }

        @JvmStatic
        fun createRetryPolicy(c: Clock): RetryPolicy {
            val timeoutProvider = TimeoutSpec(8, 1, 0.toByte())
            val options = RetryOptions(true, false, false)
            // The clock argument is not used. The deadline is one hour (3,600,000 ms) after the
            // current wall-clock time.
            val deadline = System.currentTimeMillis() + 3600000
            return RetryPolicy(deadline, timeoutProvider, options, 10.0, 1.2, 60)
        }
    }

}
