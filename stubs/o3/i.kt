// Stand-in for the unidentified Play services object (o3.i) that the p3.c_2 supplier makes from a context.
package o3

import android.content.Context

class i(@JvmField val a: Context)
