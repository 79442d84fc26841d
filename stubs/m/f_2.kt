// Stand-in for appcompat's package-private CascadingMenuPopup as its item-hover listener uses it, over the real popup by reflection: the submenu-hover handler, the showing menus and the close-immediately flag.
package m

import android.os.Handler

class f_2(private val popup: Any) {
    private fun field(name: String) = popup.javaClass.getDeclaredField(name).apply { isAccessible = true }

    /** mSubMenuHoverHandler */
    val k: Handler
        get() = field("mSubMenuHoverHandler").get(popup) as Handler

    /** mShowingMenus, each as an e_2 */
    val m_3: List<e_2>
        get() = (field("mShowingMenus").get(popup) as List<*>).map { e_2(it!!) }

    /** mShouldCloseImmediately */
    var shouldCloseImmediately: Boolean
        get() = field("mShouldCloseImmediately").getBoolean(popup)
        set(value) = field("mShouldCloseImmediately").setBoolean(popup, value)
}
