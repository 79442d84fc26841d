package app.usage2;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;

import app.list.ActionClickListener2;
import app.tint.TintHelper;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Once the dialog is showing, this widens it, tints it, optionally focuses the name field and
 * replaces the neutral and positive button handlers.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final boolean focusFirst;
    public final TextInputEditText nameInput;
    public final SaveCallback callback;
    public final TextInputEditText durationInput;
    public final TextInputEditText limitInput;

    public DialogShowListener(
            androidx.appcompat.app.AlertDialog dialog,
            boolean focusFirst,
            TextInputEditText nameInput,
            SaveCallback callback,
            TextInputEditText durationInput,
            TextInputEditText limitInput,
            androidx.appcompat.app.AppCompatActivity activity
    ) {
        this.dialog = dialog;
        this.focusFirst = focusFirst;
        this.nameInput = nameInput;
        this.callback = callback;
        this.durationInput = durationInput;
        this.limitInput = limitInput;
        this.activity = activity;
    }

    public final androidx.appcompat.app.AppCompatActivity activity;

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The width is 94% of the screen width in pixels, truncated to an int; for example, 1080
        // px gives 1015.
        int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.94f);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Tint the dialog
        try {
            // Any Throwable from tinting is wrapped as a failed Result and dropped, so the focus and button setup below
            // still run.
            TintHelper.INSTANCE.tintDialog(dialog);
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }

        if (focusFirst) nameInput.requestFocus();

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(new ActionClickListener2(19, callback, dialog));

        // The argument order maps durationInput to the daily limit, nameInput to the session limit
        // and limitInput to the weekly limit.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new SubmitClickListener(
                        durationInput,
                        nameInput,
                        limitInput,
                        activity,
                        callback,
                        dialog
                )
        );
    }
}
