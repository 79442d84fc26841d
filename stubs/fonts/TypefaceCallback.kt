// Stand-in for androidx.core's font-request callback as the merged TaskDispatcher kind 9 calls it.
package fonts

import android.graphics.Typeface

fun interface TypefaceCallback {
    fun onTypefaceRetrieved(typeface: Typeface?)
}
