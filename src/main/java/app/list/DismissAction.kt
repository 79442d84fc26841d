/*
 * Runs cleanup when a dialog closes: kind 0 handles the main screen's navigation dialog, and any
 * other kind handles the history screen. Values inside the Ref holders are read when the dialog
 * closes, not when the listener is built, so they reflect assignments made after construction.
 */
package app.list

import android.content.DialogInterface
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity
import at.solmerel.cydevex.lite.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.internal.Ref

class DismissAction(
    private val owner: AppCompatActivity,
    private val first: Any?,
    private val second: Any?,
    private val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) {
        when (kind) {
            0 -> {
                val activity = owner as MainActivity
                activity.restoreNavSelection(first as BottomNavigationView)
                // Clears the stored reference only while it still points at this dialog, so a
                // newer dialog opened in the meantime is kept.
                if (activity.navDialog === second as AlertDialog) activity.navDialog = null
            }
            else -> {
                val activity = owner as ActivityHistoryActivity
                activity.dialogShowing = false
                val view = (first as Ref.ObjectRef<View?>).element
                view?.let { media ->
                    val onGlobalLayoutListener = second as Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener?>
                    onGlobalLayoutListener.element?.let { onGlobalLayoutListener ->
                        kotlin.runCatching {
                            // The listener is removed only from a live observer, and runCatching
                            // absorbs any failure so the history still reloads.
                            if (media.viewTreeObserver.isAlive) media.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
                        }
                    }
                }
                activity.reloadHistory()
            }
        }
    }

}
