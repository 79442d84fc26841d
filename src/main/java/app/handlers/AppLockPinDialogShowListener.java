package app.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity;

import androidx.appcompat.app.AlertDialog;

import app.cydevex.support.CydevexHelpers;

public final class AppLockPinDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText field;
    public final AppLockSettingsActivity activity;
    public final boolean flag;

    public AppLockPinDialogShowListener(EditText field, AppLockSettingsActivity activity, AlertDialog dialog, boolean flag) {
        this.dialog = dialog;
        this.field = field;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        CydevexHelpers.styleDialogButtons(dialog);
        // The positive button is used without a null check, so the dialog must provide it once shown.
        // flag passes through to PinSaveClickListener unchanged.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PinSaveClickListener(field, activity, dialog, flag));
    }
}
