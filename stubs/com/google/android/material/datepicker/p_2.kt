// Stand-in for the Material date-picker header that DeferredTask mode 3 re-tints after layout (a
// package-private picker class merged in by R8): its view takes the accent colour.
package com.google.android.material.datepicker

import android.view.View

class p_2(@JvmField val view: View) {
    fun retint(color: Int) = view.setBackgroundColor(color)
}
