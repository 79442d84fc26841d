/*
 * Validates the email and password typed into the dialog, then passes them to FirebaseAuth through
 * a request chosen by the sign-up flag. The result flows through an AuthToastCallback into a
 * mode-0 ConfirmCallback. Invalid input shows a toast and returns, leaving the dialog open and the
 * button enabled. While a request is pending the positive button is disabled, and ConfirmCallback
 * turns it back on.
 */
package app.handlers;

import android.content.Context;
import android.text.Editable;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.FirebaseAuth;

import at.solmerel.cydevex.lite.R;

import app.account.AuthHelper;
import app.account.AuthToastCallback;
import app.account.CallbackDispatcher;
import app.tasks.ContextFactory;
import androidx.appcompat.app.AlertDialog;

public final class EmailSubmitClickListener implements View.OnClickListener {
    public final EditText emailField;
    public final EditText passwordField;
    public final Context context;
    public final PreferencesFragment controller;
    public final boolean signUp;
    public final AlertDialog dialog;

    public EmailSubmitClickListener(Context context, EditText emailField, EditText passwordField, AlertDialog dialog, PreferencesFragment controller, boolean signUp) {
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.context = context;
        this.controller = controller;
        this.signUp = signUp;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Editable emailText = emailField.getText();
        String rawEmail = emailText != null ? emailText.toString() : null;
        // A missing Editable becomes an empty string, which then fails the email pattern below.
        if (rawEmail == null) {
            rawEmail = "";
        }
        String email = kotlin.text.StringsKt.trim((CharSequence) rawEmail).toString();
        Editable passwordText = passwordField.getText();
        String rawPassword = passwordText != null ? passwordText.toString() : null;
        // The password is not trimmed, so leading or trailing spaces count as part of it.
        String password = rawPassword != null ? rawPassword : "";
        boolean matches = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        Context context = this.context;
        PreferencesFragment controller = this.controller;
        if (!matches) {
            Toast.makeText(context, controller.getString(R.string.error_email_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        // Blankness is checked before length, so "   " gets the required message rather than the
        // length one.
        if (kotlin.text.StringsKt.isBlank(password)) {
            Toast.makeText(context, controller.getString(R.string.error_password_required), Toast.LENGTH_SHORT).show();
            return;
        }
        // The eight-character minimum applies only when signing up: a seven-character password is
        // rejected here but accepted for sign-in.
        if (signUp && password.length() < 8) {
            // 8 is passed both as the quantity, which picks the plural form, and as the format
            // argument shown in the text.
            Toast.makeText(context, controller.getResources().getQuantityString(R.plurals.password_min_chars, 8, 8), Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog dialog = this.dialog;
        // Disabling the button blocks a second submit while the request is pending.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setEnabled(false);
        }
        ConfirmCallback callback = new ConfirmCallback(positiveButton, controller, dialog);
        if (signUp) {
            AuthToastCallback signUpCallback = new AuthToastCallback(context, callback, 1);
            FirebaseAuth auth = AuthHelper.getAuth(context);
            // With no FirebaseAuth instance, the failure goes straight to the callback with the
            // error_internet text and no request is made.
            if (auth == null) {
                signUpCallback.invoke(Boolean.FALSE, new IllegalStateException(context.getString(R.string.error_internet)));
            } else {
                // The email is already trimmed, so this yields the same string.
                String trimmedEmail = kotlin.text.StringsKt.trim((CharSequence) email).toString();
                // checkNotEmpty throws on an empty string, but the checks above already guarantee
                // that both values are non-empty.
                Preconditions.checkNotEmpty(trimmedEmail);
                Preconditions.checkNotEmpty(password);
                new E3.D_2(auth, trimmedEmail, password, 2).Q(auth, auth.i_2, auth.m)
                        .addOnCompleteListener(new ContextFactory(7, signUpCallback, auth));
            }
        } else {
            AuthToastCallback signInCallback = new AuthToastCallback(context, callback, 0);
            FirebaseAuth auth = AuthHelper.getAuth(context);
            if (auth == null) {
                signInCallback.invoke(Boolean.FALSE, new IllegalStateException(context.getString(R.string.error_internet)));
            } else {
                String trimmedEmail = kotlin.text.StringsKt.trim((CharSequence) email).toString();
                Preconditions.checkNotEmpty(trimmedEmail);
                Preconditions.checkNotEmpty(password);
                // The tenant id is read once and used for both arguments below.
                String tenantId = auth.i_2;
                new E3.z_2(auth, trimmedEmail, false, null, password, tenantId).Q(auth, tenantId, auth.l)
                        .addOnCompleteListener(new CallbackDispatcher(signInCallback, 2));
            }
        }
    }
}
