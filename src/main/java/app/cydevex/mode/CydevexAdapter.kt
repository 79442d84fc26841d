/*
 * Implements many callback interfaces in one class, with [target] holding the object acted on and
 * [kind] choosing the behaviour where an override branches on it. The secondary constructors fix
 * the kind: 9 for a boolean flag, 10 for an edit field, 3 for a path index and 14 for a suspend
 * block. Most overrides cast [target] without checking [kind], so each instance must be registered
 * only for the callback its target fits, or the cast throws ClassCastException. collect and the
 * two menu callbacks are the ones that branch on kind, while the other overrides each use one
 * fixed target type.
 */
package app.cydevex.mode

import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Parcel
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.os.CancellationSignal
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.service.zai
import com.google.android.gms.common.internal.service.zap
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.snackbar.BaseTransientBottomBar
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.appcompat.widget.MenuItemHoverListener
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext

/** Shared callback implementation; [kind] selects which behaviour is applied to [target]. */
internal class CydevexAdapter(@JvmField val target: Any?, @JvmField val kind: Int) :
    Flow<Any?>,
    OnApplyWindowInsetsListener,
    com.google.android.gms.common.api.internal.RemoteCall<Any?, Any?>,
    MenuItemHoverListener,
    MenuBuilder.Callback,
    p3.c_2,
    androidx.lifecycle.Observer<Any?>,
    ActivityResultCallback<Any?>,
    CancellationSignal.OnCancelListener {

    /**
     * Kind 9; the flag is held as an AtomicBoolean so readers of [target] can test and set it
     * atomically.
     */
    constructor(initial: Boolean) : this(AtomicBoolean(initial), 9)

    constructor(text: EditText) : this(t2.c_2(text), 10)

    /**
     * Kind 3 starts with an empty index from key to parent set, which addPath fills.
     */
    constructor() : this(HashMap<String, HashSet<k4.m_2>>(), 3)

    /**
     * Kind 14 falls to the else branch of collect, which runs this block as the flow body.
     */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) : this(block, 14)

    override fun onCancel() {
        (target as w0.Q_2).a()
    }

    /** Returns true when the entry was not yet present in the set for the path's key. */
    fun addPath(path: k4.m_2): Boolean {
        // Requires an odd number of segments in path.a, which the message calls a collection path.
        L1.a_2.v(path.a.size % 2 == 1, "Expected a collection path.")
        val key = path.k()
        // The set stores the result of n(), not the path itself, so two paths with the same key
        // and the same n() count as one entry.
        val parent = path.n() as k4.m_2
        val index = target as HashMap<String, HashSet<k4.m_2>>
        var entries = index[key]
        // The first addPath for a key creates its set, so that call returns true; a later call
        // with an equal parent gets false.
        if (entries == null) {
            entries = HashSet()
            index[key] = entries
        }
        return entries.add(parent)
    }

    /**
     * Kinds 0 and 5 forward to an existing flow through ForwardingCollector in modes 1 and 2, and
     * every other kind treats [target] as the flow's suspend body.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> (target as Flow<Any?>).collect(ForwardingCollector(collector, 1))
            5 -> (target as t2.c_2).collect(ForwardingCollector(collector, 2))
            else -> {
                // The block emits into a collector wrapped with the current coroutine context
                // rather than into the raw collector.
                val safeCollector = z5.j(collector, coroutineContext)
                try {
                    (target as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
                } finally {
                    // Released in finally so the wrapper is cleaned up even when the block throws
                    // or is cancelled.
                    safeCollector.releaseIntercepted()
                }
            }
        }
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        when (kind) {
            6 -> {
                // Kind 6 returns false at once when the ActionMenuView has no listener in E.
                val listener = (target as ActionMenuView).E ?: return false
                val toolbar = (listener as h.A_2).b as Toolbar
                var consumedByProvider = false
                // Providers are asked in list order, and the first whose a.o returns true stops
                // the loop.
                for (provider in toolbar.K.d as CopyOnWriteArrayList<*>) {
                    if ((provider as w0.A_2).a.o(item)) {
                        consumedByProvider = true
                        break
                    }
                }
                // The toolbar's click listener M is asked only when no provider consumed the item,
                // and a null listener gives false.
                return consumedByProvider || (toolbar.M?.onMenuItemClick(item) ?: false)
            }
            else -> {
                val callback = (target as Toolbar).S_3
                // Kinds other than 6 report the result of the toolbar's callback, or false when it is null.
                return callback?.onMenuItemSelected(menu, item) ?: false
            }
        }
    }

    override fun onActivityResult(result: Any?) {
        val grants = result as Map<String, Boolean>
        // Keys and values come from the same map in the same order, so codes[i] belongs to
        // permissions[i].
        val permissions = grants.keys.toTypedArray()
        val values = ArrayList(grants.values)
        val codes = IntArray(values.size)
        for (i in values.indices) {
            // For example {CAMERA=true, RECORD_AUDIO=false} gives codes [0, -1], because
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1.
            codes[i] = if (values[i]) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        val manager = target as FragmentManager
        // pollFirst removes the oldest pending request, so each result uses up exactly one
        // request; when the queue is empty it returns null and only a warning is logged.
        val request = manager.D.pollFirst() as w0.D_2?
        if (request == null) {
            Log.w("FragmentManager", "No permissions were requested for $this")
            return
        }
        val who = request.a
        // An unknown fragment is only logged here; a registered one gets the result.
        val fragment = manager.c.d(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment $who")
        } else {
            // The request's b value is passed on as the request code.
            fragment.onRequestPermissionsResult(request.b, permissions, codes)
        }
    }

    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItem) {
        val popup = target as m.f_2
        // The null token clears every pending hover runnable, so only the newest hover stays
        // scheduled.
        popup.k.removeCallbacksAndMessages(null)
        val entries = popup.m_3
        var index = -1
        // Looks up the entry whose b is this menu, compared by identity.
        for (i in 0 until entries.size) {
            if (menu === (entries[i] as m.e_2).b) {
                index = i
                break
            }
        }
        // A menu that is not in the list schedules nothing.
        if (index == -1) {
            return
        }
        // Moves to the following entry, so next is null for the last one: with 3 entries and a
        // match at index 2, index becomes 3 and next is null.
        index++
        val next = if (index < entries.size) entries[index] as m.e_2 else null
        // Runs for the following entry after a 200 ms delay, tokened by the menu
        val hover = O4.b_2(this, next, item, menu, 5)
        val uptime = SystemClock.uptimeMillis() + 200L
        // Posted with the menu as token, so onItemHoverExit can cancel it for that same menu.
        popup.k.postAtTime(hover, menu, uptime)
    }

    /**
     * Sends the telemetry to the service in a one-way binder call, then completes the task with
     * null.
     */
    override fun accept(client: Any, completionSource: Any) {
        val source = completionSource as TaskCompletionSource<Any?>
        val service = (client as zap).service as zai
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.c)
        val params = target as TelemetryData
        v2.a_2.a
        // The 1 before the parcelable marks a non-null value, as in the usual AIDL parcel layout.
        parcel.writeInt(1)
        params.writeToParcel(parcel, 0)
        try {
            // FLAG_ONEWAY does not wait for the remote side, so no reply parcel is needed; if
            // transact throws, the parcel is still recycled but the task result is never set.
            service.b.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
        source.setResult(null)
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
        when (kind) {
            // Kind 6 only forwards to the ActionMenuView's callback, when one is set.
            6 -> (target as ActionMenuView).menuBuilderCallback?.onMenuModeChange(menu)
            else -> {
                val toolbar = target as Toolbar
                val presenter = toolbar.a_3.presenter
                // Providers are told of the mode change only when there is no presenter or its j()
                // is false, while the toolbar's S_3 callback is told in both cases.
                if (presenter == null || !presenter.j()) {
                    for (provider in toolbar.K.d as CopyOnWriteArrayList<w0.A_2>) {
                        provider.a.s(menu)
                    }
                }
                toolbar.S_3?.onMenuModeChange(menu)
            }
        }
    }

    override fun onChanged(value: Any?) {
        // A null value leaves the dialog unchanged.
        if (value != null) {
            val fragment = target as DialogFragment
            if (fragment.g0) {
                val view = fragment.requireView()
                // A view that already has a parent cannot become dialog content, so this throws
                // instead.
                if (view.parent != null) {
                    throw IllegalStateException("DialogFragment can not be attached to a container view")
                }
                if (fragment.k0 != null) {
                    if (FragmentManager.isLoggingEnabled(Log.DEBUG)) {
                        Objects.toString(fragment.k0)
                    }
                    fragment.k0?.setContentView(view)
                }
            }
        }
    }

    /**
     * Cancels only the runnables posted with this menu as token by onItemHoverEnter.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        (target as m.f_2).k.removeCallbacksAndMessages(menu)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val inset = insets.systemWindowInsetBottom
        val host = target as BaseTransientBottomBar<*>
        // Bottom, left and right system insets are stored in n, o and p before f() runs, and the
        // insets are returned unchanged, so they are not consumed.
        host.n = inset
        host.o = insets.systemWindowInsetLeft
        host.p = insets.systemWindowInsetRight
        host.f()
        return insets
    }

    override fun zza_2(): Any {
        val context = ((target as h.A_2).b as g2.i).a
        return o3.i(context)
    }
}
