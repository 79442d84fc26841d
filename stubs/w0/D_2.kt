// Stand-in for FragmentManager.LaunchedFragmentInfo (package-private in androidx.fragment): the requesting fragment's who and its request code.
package w0

class D_2(@JvmField val a: String, @JvmField val b: Int)
