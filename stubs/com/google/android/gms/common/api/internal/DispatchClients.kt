// Stand-ins for the Play services API-manager runnables' owners (R8-merged classes of
// play-services-base) that DispatchTask ids 25-28 take.
package com.google.android.gms.common.api.internal

import status.StatusResult

class m_2

class n_2(@JvmField val b: Any, private val onConnect: Runnable) {
    fun a() = onConnect.run()
}

class v_2(@JvmField val k: Listener) {
    fun interface Listener {
        fun e(result: StatusResult)
    }
}

class GmsClientRef
