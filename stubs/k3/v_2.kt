// Stand-in for Material's text-field end-icon layout (package-private in the library): its icon button and long-click listener.
package k3

import android.view.View

abstract class v_2 {
    abstract val m: View.OnLongClickListener?
    abstract val d: View
}
