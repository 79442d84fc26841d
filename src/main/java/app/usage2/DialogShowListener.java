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
    public final h.f_2 dialog;
    public final boolean focusFirst;
    public final TextInputEditText nameInput;
    public final SaveCallback callback;
    public final TextInputEditText durationInput;
    public final TextInputEditText limitInput;

    public DialogShowListener(
            h.f_2 dialog,
            boolean focusFirst,
            TextInputEditText nameInput,
            SaveCallback callback,
            TextInputEditText durationInput,
            TextInputEditText limitInput,
            h.h_2 activity
    ) {
        this.dialog = dialog;
        this.focusFirst = focusFirst;
        this.nameInput = nameInput;
        this.callback = callback;
        this.durationInput = durationInput;
        this.limitInput = limitInput;
        this.activity = activity;
    }

    public final h.h_2 activity;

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
            // Any Throwable from tinting goes to p2.e_2.n, so the focus and button setup below
            // still run.
            TintHelper.INSTANCE.tintDialog(dialog);
        } catch (Throwable e) {
            p2.e_2.n(e);
        }

        if (focusFirst) nameInput.requestFocus();

        dialog.f(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(new ActionClickListener2(19, callback, dialog));

        // The argument order maps durationInput to the daily limit, nameInput to the session limit
        // and limitInput to the weekly limit.
        dialog.f(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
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
