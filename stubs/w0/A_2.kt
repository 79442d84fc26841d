// Stand-in for FragmentManager's menu provider (an anonymous class in androidx.fragment): a is the FragmentManager its menu calls go to.
package w0

import androidx.fragment.app.FragmentManager

class A_2(@JvmField val a: FragmentManager)
