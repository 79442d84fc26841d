// Stand-in for Play services' BaseGmsClient as DispatchTask id 26 calls it: disconnect with a reason.
package com.google.android.gms.common.internal

open class a_2 {
    open fun e(reason: String) = Unit
}
