// Stand-in for an R8-merged library Runnable (O4.b_2); kind 5 is appcompat's CascadingMenuPopup submenu-hover runnable: it closes the next cascading menu, then opens the hovered item's submenu.
package O4

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder

class b_2(@JvmField val a: Any?, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Any?, @JvmField val e: Int) : Runnable {
    override fun run() {
        check(e == 5) { "unknown kind $e" }
        val next = b as m.e_2?
        val item = c as MenuItem
        val menu = d as MenuBuilder
        if (next != null) {
            // a is the hover listener; its target is the popup.
            val popup = (a as app.cydevex.mode.CydevexAdapter).target as m.f_2
            popup.shouldCloseImmediately = true
            next.b.close(false)
            popup.shouldCloseImmediately = false
        }
        if (item.isEnabled && item.hasSubMenu()) {
            menu.performItemAction(item, 0)
        }
    }
}
