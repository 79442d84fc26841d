package app.applist

import android.content.Context
import android.view.View
import android.widget.Toast
import at.solmerel.cydevex.lite.R

/** kind 1: a long press on an unavailable picker row's limits button says why it is off. */
class ContextLongClickListener(private val context: Context, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        Toast.makeText(context, R.string.app_picker_disabled_hint, Toast.LENGTH_SHORT).show()
        return true
    }
}
