package app.handlers;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity;

import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;

import app.tint.TintHelper;
import app.cydevex.support.CydevexHelpers;
import app.runner.TaskRunner;

public final class TagDialogShowListener implements DialogInterface.OnShowListener {
    public final ManagePairedTagsActivity activity;
    public final AlertDialog dialog;
    public final TextInputLayout layout1;
    public final int accent;
    public final TextInputLayout layout2;
    public final EditText field1;
    public final EditText field2;
    public final View view;

    public TagDialogShowListener(ManagePairedTagsActivity activity, AlertDialog dialog, TextInputLayout layout1, int accent, TextInputLayout layout2, EditText field1, EditText field2, View view) {
        this.activity = activity;
        this.dialog = dialog;
        this.layout1 = layout1;
        this.accent = accent;
        this.layout2 = layout2;
        this.field1 = field1;
        this.field2 = field2;
        this.view = view;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        // A tinting failure is caught, so the fields are still bound and the retries still
        // scheduled.
        try {
            TintHelper.INSTANCE.tintDialog(dialog);
        } catch (Throwable error) {
            CydevexHelpers.toFailure(error);
        }
        ManagePairedTagsActivity activity = this.activity;
        TextInputLayout layout1 = this.layout1;
        int accent = this.accent;
        TextInputLayout layout2 = this.layout2;
        EditText field1 = this.field1;
        EditText field2 = this.field2;
        // This first bind is not guarded. If it throws, none of the delayed tasks below are
        // posted.
        ManagePairedTagsActivity.bindTagFields(activity, layout1, accent, layout2, field1, field2);
        // Run both tasks again at staggered delays after the dialog is shown
        for (long delay : new long[]{0L, 80L, 220L, 520L, 1000L}) {
            // Five TaskRunner posts, from 0 to 1000 ms, all on the same view.
            this.view.postDelayed(new TaskRunner(9, activity, this.view), delay);
        }
        // These retries fall between the runner posts, the last at 1200 ms, so nine tasks run in
        // all after each show.
        for (long delay : new long[]{120L, 360L, 720L, 1200L}) {
            this.view.postDelayed(
                new TagRetryRunnable(activity, layout1, accent, layout2, field1, field2),
                delay);
        }
    }
}
