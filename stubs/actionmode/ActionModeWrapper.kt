// Stand-in for androidx.core's TextViewCompat action-mode callback wrapper (private in the library),
// which support.CydevexHelpers.wrap/unwrapActionModeCallback (TextViewCompat code merged in by R8)
// put around a TextView's selection callback on API 27 and below. It hands every call on.
package actionmode

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

class ActionModeWrapper(@JvmField val delegate: ActionMode.Callback, private val view: TextView) : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = delegate.onCreateActionMode(mode, menu)
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = delegate.onPrepareActionMode(mode, menu)
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = delegate.onActionItemClicked(mode, item)
    override fun onDestroyActionMode(mode: ActionMode) = delegate.onDestroyActionMode(mode)
}
