// Stand-in for appcompat's package-private DropDownListView: its pending hover-resolve runnable and
// drawable-state refresh.
package dropdown

import android.content.Context
import android.widget.ListView

class DropDownList(context: Context) : ListView(context) {
    @JvmField var pendingHoverResolve: Runnable? = null

    public override fun drawableStateChanged() {
        super.drawableStateChanged()
    }
}
