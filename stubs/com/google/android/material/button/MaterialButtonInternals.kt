// Stand-in for two private fields of Material's MaterialButton (its saved layout params and width)
// that the button's layout-recovery body, merged into app.support.TaskDispatcher (kind 11), reads and
// writes; reached by reflection on the real button.
package com.google.android.material.button

import android.widget.LinearLayout

private fun field(name: String) = MaterialButton::class.java.getDeclaredField(name).apply { isAccessible = true }

var MaterialButton.H_3: LinearLayout.LayoutParams?
    get() = field("originalLayoutParams").get(this) as LinearLayout.LayoutParams?
    set(value) = field("originalLayoutParams").set(this, value)

var MaterialButton.E: Float
    get() = field("originalWidth").getFloat(this)
    set(value) = field("originalWidth").setFloat(this, value)
