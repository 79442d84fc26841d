// Stand-in for the androidx.credentials request that util.CydevexHelpers.parseRequestBundle
// (credentials code merged in by R8) builds from a framework bundle; the library class is not public.
package X

import android.os.Bundle

class j(val requestJson: String, val requestData: Bundle, val flags: Int)
