/*
 * Lets one click listener type serve many screens: the constructor takes a target object and an
 * integer code, and onClick casts the target to the type that code expects and runs one action on
 * it. Codes 0 through 12 each pick a fixed cast and action, and any other code treats the target
 * as a CydevexOverviewActivity and starts its presenter. Each code must be paired with a matching
 * target, because a mismatch only fails with a ClassCastException when the view is clicked, not at
 * construction.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import app.about.tiles.RowListActivity
import app.list.SwitchableAction
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.blocker.BlockerActivity
import at.solmerel.cydevex.lite.feature.usage.ActiveTimeDetailActivity
import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity
import at.solmerel.cydevex.lite.feature.usage.CydevexOverviewActivity
import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity
import android.app.Dialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class ActionClickListener(
    private val target: Any,
    private val clickType: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // No range check is made on clickType, so negative values and anything above 12 fall
        // through to the else branch.
        when (clickType) {
            // Waiting is stopped first, and the cancelled result with a "failed" extra is set
            // before finish so the calling screen receives it.
            0 -> (target as NfcWriteWaitingActivity).let { waitingActivity ->
                waitingActivity.stopWaiting()
                waitingActivity.setResult(Activity.RESULT_CANCELED, Intent().putExtra("result", "failed"))
                waitingActivity.finish()
            }
            1 -> (target as BottomSheetDialog).dismiss()
            // An unset element throws the same error an unset lateinit property would, rather than
            // a NullPointerException.
            2 -> {
                // The dialog is held in a captured lateinit local
                val dialog = (target as Ref.ObjectRef<*>).element
                    ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
                (dialog as Dialog).dismiss()
            }
            3 -> (target as TextInputFragment).let { fragment ->
                val input = fragment.input
                // Without an input view nothing happens, and notifyCleared is not called either.
                if (input != null) {
                    val text = input.text
                    // Focus moves to the input only when the clicked view currently holds it.
                    if (v.hasFocus()) {
                        input.requestFocus()
                    }
                    // A null text is skipped, but the fragment is still notified.
                    text?.clear()
                    fragment.notifyCleared()
                }
            }
            4 -> (target as ClearableFragment).clear()
            5 -> (target as PasswordToggleFragment).let { fragment ->
                val passwordField = fragment.passwordField
                if (passwordField != null) {
                    // The cursor end is saved before the swap and restored only when it is
                    // non-negative, since -1 means there is no selection.
                    val selection = passwordField.selectionEnd
                    val transformation = fragment.passwordField?.transformationMethod
                    // A password mask is removed so the text shows plainly, and any other or
                    // missing transformation gets the shared password mask.
                    passwordField.transformationMethod = if (transformation is PasswordTransformationMethod) {
                        null
                    } else {
                        PasswordTransformationMethod.getInstance()
                    }
                    if (selection >= 0) {
                        passwordField.setSelection(selection)
                    }
                    fragment.notifyToggled()
                }
            }
            6 -> (target as RowListActivity).finish()
            7 -> (target as BlockerActivity).acknowledge()
            8 -> {
                // Here the target only needs to be a Context for the toast.
                Toast.makeText(target as Context, R.string.action_unavailable, Toast.LENGTH_SHORT).show()
            }
            9 -> (target as Dialog).dismiss()
            10 -> (target as ActiveTimeDetailActivity).presenter().start()
            11 -> (target as SwitchableAction).invoke()
            12 -> (target as AppUsageDetailActivity).finish()
            else -> (target as CydevexOverviewActivity).presenter().start()
        }
    }
}
