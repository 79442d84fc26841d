/*
 * When the email dialog appears, it styles the buttons and attaches an EmailSubmitClickListener to
 * the positive button, handing on both text fields, the context, the fragment and the sign-up
 * flag.
 */
package app.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.cydevex.support.CydevexHelpers;

public final class EmailDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText emailField;
    public final EditText passwordField;
    public final Context context;
    public final PreferencesFragment controller;
    public final boolean signUp;

    public EmailDialogShowListener(Context context, EditText emailField, EditText passwordField, AlertDialog dialog, PreferencesFragment controller, boolean signUp) {
        this.dialog = dialog;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.context = context;
        this.controller = controller;
        this.signUp = signUp;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        CydevexHelpers.styleDialogButtons(dialog);
        // Buttons exist only once the dialog is shown, which is why this lookup happens in onShow.
        View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Without a positive button, the dialog is styled but has no submit handler.
        if (positiveButton != null) {
            // A listener set directly on the button replaces the dialog's default click handling,
            // so a click no longer dismisses it automatically; EmailSubmitClickListener and
            // ConfirmCallback decide when it closes.
            positiveButton.setOnClickListener(new EmailSubmitClickListener(context, emailField, passwordField, dialog, controller, signUp));
        }
    }
}
