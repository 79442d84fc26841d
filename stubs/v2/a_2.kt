// Stand-in for play-services-base's parcel helper (com.google.android.gms.internal.base.zac): its private class loader, which the inlined telemetry call reads; by reflection on the real class.
package v2

object a_2 {
    @JvmStatic
    val a: ClassLoader?
        get() = Class.forName("com.google.android.gms.internal.base.zac").getDeclaredField("zaa").apply { isAccessible = true }.get(null) as ClassLoader?
}
