// Stand-in for two private members of Material's SideSheetBehavior (its view reference and startSettling) that the settle runnable merged into app.support.ActionRunnable (kind 3) reaches; by reflection on the real behavior.
package com.google.android.material.sidesheet

import android.view.View
import java.lang.ref.WeakReference

val SideSheetBehavior<*>.p: WeakReference<*>?
    get() = SideSheetBehavior::class.java.getDeclaredField("viewRef").apply { isAccessible = true }.get(this) as WeakReference<*>?

fun SideSheetBehavior<*>.z(child: View, state: Int, isReleasingView: Boolean) {
    SideSheetBehavior::class.java
        .getDeclaredMethod("startSettling", View::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
        .apply { isAccessible = true }
        .invoke(this, child, state, isReleasingView)
}
