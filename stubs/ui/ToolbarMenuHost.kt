// Stand-in for appcompat's package-private ToolbarActionBar as its menu-invalidate runnable reads it:
// the window callback and the toolbar's options menu.
package ui

import android.view.Menu
import android.view.Window

class ToolbarMenuHost(@JvmField val windowCallback: Window.Callback, private val menu: Menu) {
    fun obtainMenu(): Menu = menu
}
