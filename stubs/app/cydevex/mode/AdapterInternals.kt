// Stand-in for the library internals that the branches merged into app.cydevex.mode.CydevexAdapter read, by reflection on the real objects: Toolbar's, ActionMenuView's and MenuHostHelper's private fields, FragmentManager's launched-fragment queue, fragment store and menu dispatch, DialogFragment's dialog and show flag, BaseTransientBottomBar's window insets and margin update, and a Play services service proxy's binder and descriptor.
package app.cydevex.mode

import android.app.Dialog
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuHostHelper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.internal.base.zaa
import com.google.android.material.snackbar.BaseTransientBottomBar
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList

private fun field(owner: Class<*>, name: String): Field = owner.getDeclaredField(name).apply { isAccessible = true }

private fun method(owner: Class<*>, name: String, vararg types: Class<*>): Method =
    owner.getDeclaredMethod(name, *types).apply { isAccessible = true }

/** ActionMenuView.mOnMenuItemClickListener */
internal val ActionMenuView.E: ActionMenuView.OnMenuItemClickListener?
    get() = field(ActionMenuView::class.java, "mOnMenuItemClickListener").get(this) as ActionMenuView.OnMenuItemClickListener?

/** ActionMenuView.mMenuBuilderCallback */
internal val ActionMenuView.menuBuilderCallback: MenuBuilder.Callback?
    get() = field(ActionMenuView::class.java, "mMenuBuilderCallback").get(this) as MenuBuilder.Callback?

/** ActionMenuView.mPresenter (an ActionMenuPresenter, package-private in appcompat). */
internal val ActionMenuView.presenter: PresenterView?
    get() = field(ActionMenuView::class.java, "mPresenter").get(this)?.let { PresenterView(it) }

/** The menu view's ActionMenuPresenter, reached by reflection. */
internal class PresenterView(private val presenter: Any) {
    /** ActionMenuPresenter.isOverflowMenuShowing */
    fun j(): Boolean = method(presenter.javaClass, "isOverflowMenuShowing").invoke(presenter) as Boolean
}

/** Toolbar.mMenuHostHelper */
internal val Toolbar.K: MenuHostHelper
    get() = field(Toolbar::class.java, "mMenuHostHelper").get(this) as MenuHostHelper

/** Toolbar.mOnMenuItemClickListener */
internal val Toolbar.M: Toolbar.OnMenuItemClickListener?
    get() = field(Toolbar::class.java, "mOnMenuItemClickListener").get(this) as Toolbar.OnMenuItemClickListener?

/** Toolbar.mMenuBuilderCallback */
internal val Toolbar.S_3: MenuBuilder.Callback?
    get() = field(Toolbar::class.java, "mMenuBuilderCallback").get(this) as MenuBuilder.Callback?

/** Toolbar.mMenuView (set once the toolbar has a menu, which is when its menu callbacks run). */
internal val Toolbar.a_3: ActionMenuView
    get() = field(Toolbar::class.java, "mMenuView").get(this) as ActionMenuView

/** MenuHostHelper.mMenuProviders */
internal val MenuHostHelper.d: CopyOnWriteArrayList<*>
    get() = field(MenuHostHelper::class.java, "mMenuProviders").get(this) as CopyOnWriteArrayList<*>

/** FragmentManager.dispatchOptionsItemSelected */
internal fun FragmentManager.o(item: MenuItem): Boolean =
    method(FragmentManager::class.java, "dispatchOptionsItemSelected", MenuItem::class.java).invoke(this, item) as Boolean

/** FragmentManager.dispatchPrepareOptionsMenu */
internal fun FragmentManager.s(menu: Menu): Boolean =
    method(FragmentManager::class.java, "dispatchPrepareOptionsMenu", Menu::class.java).invoke(this, menu) as Boolean

/** FragmentManager.mLaunchedFragments */
internal val FragmentManager.D: LaunchedFragments
    get() = LaunchedFragments(field(FragmentManager::class.java, "mLaunchedFragments").get(this) as java.util.ArrayDeque<*>)

/** FragmentManager.mFragmentStore */
internal val FragmentManager.c: FragmentStoreView
    get() = FragmentStoreView(field(FragmentManager::class.java, "mFragmentStore").get(this)!!)

/** The manager's queue of fragments waiting for a result; entries come out as w0.D_2. */
internal class LaunchedFragments(private val queue: java.util.ArrayDeque<*>) {
    fun pollFirst(): w0.D_2? {
        val info = queue.pollFirst() ?: return null
        return w0.D_2(field(info.javaClass, "mWho").get(info) as String, field(info.javaClass, "mRequestCode").getInt(info))
    }
}

/** The manager's FragmentStore (package-private in the library). */
internal class FragmentStoreView(private val store: Any) {
    /** FragmentStore.findFragmentByWho */
    fun d(who: String): Fragment? = method(store.javaClass, "findFragmentByWho", String::class.java).invoke(store, who) as Fragment?
}

/** DialogFragment.mShowsDialog */
internal val DialogFragment.g0: Boolean
    get() = field(DialogFragment::class.java, "mShowsDialog").getBoolean(this)

/** DialogFragment.mDialog */
internal val DialogFragment.k0: Dialog?
    get() = field(DialogFragment::class.java, "mDialog").get(this) as Dialog?

/** BaseTransientBottomBar.extraBottomMarginWindowInset */
internal var BaseTransientBottomBar<*>.n: Int
    get() = field(BaseTransientBottomBar::class.java, "extraBottomMarginWindowInset").getInt(this)
    set(value) = field(BaseTransientBottomBar::class.java, "extraBottomMarginWindowInset").setInt(this, value)

/** BaseTransientBottomBar.extraLeftMarginWindowInset */
internal var BaseTransientBottomBar<*>.o: Int
    get() = field(BaseTransientBottomBar::class.java, "extraLeftMarginWindowInset").getInt(this)
    set(value) = field(BaseTransientBottomBar::class.java, "extraLeftMarginWindowInset").setInt(this, value)

/** BaseTransientBottomBar.extraRightMarginWindowInset */
internal var BaseTransientBottomBar<*>.p: Int
    get() = field(BaseTransientBottomBar::class.java, "extraRightMarginWindowInset").getInt(this)
    set(value) = field(BaseTransientBottomBar::class.java, "extraRightMarginWindowInset").setInt(this, value)

/** BaseTransientBottomBar.updateMargins */
internal fun BaseTransientBottomBar<*>.f() {
    method(BaseTransientBottomBar::class.java, "updateMargins").invoke(this)
}

/** The service proxy's binder (play-services-base's IInterface base, field zaa). */
internal val zaa.b: IBinder
    get() = field(zaa::class.java, "zaa").get(this) as IBinder

/** The service proxy's interface descriptor (field zab). */
internal val zaa.c: String
    get() = field(zaa::class.java, "zab").get(this) as String
