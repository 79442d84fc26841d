// Stand-in for androidx.core's private Api33 helpers of BundleCompat and IntentCompat: the typed
// platform lookups helpers.CydevexHelpers.getParcelableCompat/ExtraCompat use on API 34 and later.
package compat

import android.content.Intent
import android.os.Bundle

object CompatApi {
    @JvmStatic
    fun getParcelable(bundle: Bundle, key: String, cls: Class<*>): Any? = bundle.getParcelable(key, cls)

    @JvmStatic
    fun getParcelableExtra(intent: Intent, key: String, cls: Class<*>): Any? = intent.getParcelableExtra(key, cls)
}
