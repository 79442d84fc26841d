// Stand-in for an unidentified Play services holder (g2.i): a is the Context that the p3.c_2 supplier reads.
package g2

import android.content.Context

class i(@JvmField val a: Context)
