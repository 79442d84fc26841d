package app.handlers;

import android.widget.EditText;

import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity;

import com.google.android.material.textfield.TextInputLayout;

import app.cydevex.support.CydevexHelpers;

/**
 * Delayed re-run of bindTagFields with the values captured at construction.
 */
public final class TagRetryRunnable implements Runnable {
    public final ManagePairedTagsActivity activity;
    public final TextInputLayout layout1;
    public final int accent;
    public final TextInputLayout layout2;
    public final EditText field1;
    public final EditText field2;

    public TagRetryRunnable(ManagePairedTagsActivity activity, TextInputLayout layout1,
                           int accent, TextInputLayout layout2, EditText field1, EditText field2) {
        this.activity = activity;
        this.layout1 = layout1;
        this.accent = accent;
        this.layout2 = layout2;
        this.field1 = field1;
        this.field2 = field2;
    }

    @Override
    public final void run() {
        ManagePairedTagsActivity activity = this.activity;
        TextInputLayout layout1 = this.layout1;
        int accent = this.accent;
        TextInputLayout layout2 = this.layout2;
        EditText field1 = this.field1;
        EditText field2 = this.field2;
        // Unlike the first bind in TagDialogShowListener, failures here are caught and passed to
        // toFailure, so a late retry cannot throw out of run().
        try {
            ManagePairedTagsActivity.bindTagFields(activity, layout1, accent, layout2, field1, field2);
        } catch (Throwable error) {
            CydevexHelpers.toFailure(error);
        }
    }
}
