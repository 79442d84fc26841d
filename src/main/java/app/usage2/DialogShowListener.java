/*
 * Runs after an AlertDialog is shown to finish its setup: it sizes and styles the window, then
 * wires the neutral and positive buttons to the shared SaveCallback. The button handlers are
 * attached here because AlertDialog only creates its buttons once the dialog is shown.
 */
package app.usage2;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;

import app.list.ActionClickListener2;
import app.tint.TintHelper;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Once the dialog is showing, this widens it, tints it, optionally focuses the opens field and
 * replaces the neutral and positive button handlers.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final boolean focusFirst;
    public final TextInputEditText opensInput;
    public final SaveCallback callback;
    public final TextInputEditText dailyInput;
    public final TextInputEditText sessionInput;

    public DialogShowListener(
            androidx.appcompat.app.AlertDialog dialog,
            boolean focusFirst,
            TextInputEditText opensInput,
            SaveCallback callback,
            TextInputEditText dailyInput,
            TextInputEditText sessionInput,
            androidx.appcompat.app.AppCompatActivity activity
    ) {
        this.dialog = dialog;
        this.focusFirst = focusFirst;
        this.opensInput = opensInput;
        this.callback = callback;
        this.dailyInput = dailyInput;
        this.sessionInput = sessionInput;
        this.activity = activity;
    }

    /**
     * Only passed on to SubmitClickListener, which uses it as the context for its Toast.
     */
    public final androidx.appcompat.app.AppCompatActivity activity;

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The window is 94% of the screen width, truncated to whole pixels: a 1080-pixel-wide
        // display gives 1015.2, cast to 1015, while the height wraps the content.
        int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.94f);
        Window window = dialog.getWindow();
        // getWindow can return null, and in that case the dialog keeps its default size.
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Tint the dialog
        try {
            // Any Throwable from tinting is dropped, so the focus and button setup below
            // still run.
            TintHelper.INSTANCE.tintDialog(dialog);
        } catch (Throwable e) {
        }

        if (focusFirst) opensInput.requestFocus();

        // Setting a listener directly on the Button view replaces the one AlertDialog installs, so
        // these clicks no longer dismiss the dialog by themselves; closing is left to the new
        // listeners.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(new ActionClickListener2(19, callback, dialog));

        // The inputs go in daily, opens, session order to match SubmitClickListener's constructor,
        // which differs from the field order here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new SubmitClickListener(
                        dailyInput,
                        opensInput,
                        sessionInput,
                        activity,
                        callback,
                        dialog
                )
        );
    }
}
