package app.cydevex.mode

import P3.B0_2

/**
 * True when the lookup chosen by kind returns a positive result. Any kind above 1 uses the third
 * lookup.
 */
class PackageFilter(
    @JvmField val activity: h.h_2,
    @JvmField val key: String,
    @JvmField val kind: Int
) : (String) -> Boolean {

    override fun invoke(pkg: String): Boolean = when (kind) {
        0 -> H.c_2.u(activity, key, pkg) > 0
        1 -> L1.a_2.p(activity, key, pkg) > 0
        else -> B0_2.z(activity, key, pkg) > 0
    }
}
