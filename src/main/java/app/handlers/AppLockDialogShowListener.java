/*
 * Runs when the app-lock dialog appears: it styles the dialog's buttons, then gives the positive
 * button an ActionClickListener built from the text field, the settings activity and the dialog.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity;

import androidx.appcompat.app.AlertDialog;

import app.cydevex.support.CydevexHelpers;
import ui.dialog2.ActionClickListener;

public final class AppLockDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText field;
    public final AppLockSettingsActivity activity;

    public AppLockDialogShowListener(AlertDialog dialog, EditText field, AppLockSettingsActivity activity) {
        this.dialog = dialog;
        this.field = field;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The work waits for onShow because an AlertDialog creates its buttons only when it is
        // shown, so getButton called earlier would return null.
        AlertDialog dialog = this.dialog;
        CydevexHelpers.styleDialogButtons(dialog);
        // As with the PIN dialog, the positive button must exist here or this throws. Mode 3 selects
        // the ActionClickListener behaviour.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(this.field, this.activity, dialog, 3));
    }
}
