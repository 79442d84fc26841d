package windowstyle

import android.app.Dialog
import android.view.ViewGroup

/** The window of the app's code-built dialogs: 90% of the screen's width, height as the content needs. */
object DialogWindowStyler {
    @JvmStatic
    fun style(dialog: Dialog) {
        val window = dialog.window ?: return
        val width = (dialog.context.resources.displayMetrics.widthPixels * 0.9f).toInt()
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
