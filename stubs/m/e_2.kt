// Stand-in for CascadingMenuPopup.CascadingMenuInfo (package-private in appcompat), over the real entry by reflection: its menu.
package m

import androidx.appcompat.view.menu.MenuBuilder

class e_2(private val info: Any) {
    /** The entry's menu. */
    val b: MenuBuilder
        get() = info.javaClass.getDeclaredField("menu").apply { isAccessible = true }.get(info) as MenuBuilder
}
