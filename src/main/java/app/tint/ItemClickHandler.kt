package app.tint

import android.app.Dialog
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.view.View
import app.handlers.SettingsRowItem

/** Settings search (kind 4): a picked suggestion closes the dialog and opens its target. */
class ItemClickHandler(
    private val kind: Int,
    private val adapter: ArrayAdapter<SettingsRowItem>,
    private val dialog: Dialog,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = adapter.getItem(position) ?: return
        dialog.dismiss()
        item.action()
    }
}
