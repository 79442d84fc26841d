/*
 * When the paired-tag dialog appears, it tints the dialog, binds the tag fields once through
 * ManagePairedTagsActivity.bindTagFields, and then schedules repeat passes on the stored view.
 * Five code-9 TaskRunners and four TagRetryRunnables are posted; the retry runnables repeat the
 * same field binding.
 */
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
    public final TextInputLayout dailyLayout;
    public final int accent;
    public final TextInputLayout cooldownLayout;
    public final EditText nameInput;
    public final EditText noteInput;
    public final View view;

    public TagDialogShowListener(ManagePairedTagsActivity activity, AlertDialog dialog, TextInputLayout dailyLayout, int accent, TextInputLayout cooldownLayout, EditText nameInput, EditText noteInput, View view) {
        this.activity = activity;
        this.dialog = dialog;
        this.dailyLayout = dailyLayout;
        this.accent = accent;
        this.cooldownLayout = cooldownLayout;
        this.nameInput = nameInput;
        this.noteInput = noteInput;
        this.view = view;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        try {
            // The tint call is wrapped, so a failure there goes to toFailure and the field binding
            // below still runs.
            TintHelper.INSTANCE.tintDialog(dialog);
        } catch (Throwable error) {
            CydevexHelpers.toFailure(error);
        }
        // This first binding is not wrapped, so an exception here leaves onShow before any repeat
        // pass is scheduled.
        ManagePairedTagsActivity.bindTagFields(activity, dailyLayout, accent, cooldownLayout, nameInput, noteInput);
        // Run both tasks again at staggered delays after the dialog is shown
        for (long delay : new long[]{0L, 80L, 220L, 520L, 1000L}) {
            // Together, the passes run at 0, 80, 120, 220, 360, 520, 720, 1000 and 1200 ms,
            // alternating between the two runnable types from 80 ms on; each post uses a new
            // instance.
            this.view.postDelayed(new TaskRunner(9, activity, this.view), delay);
        }
        for (long delay : new long[]{120L, 360L, 720L, 1200L}) {
            this.view.postDelayed(
                new TagRetryRunnable(activity, dailyLayout, accent, cooldownLayout, nameInput, noteInput),
                delay);
        }
    }
}
