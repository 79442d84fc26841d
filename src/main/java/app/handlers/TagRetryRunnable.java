/*
 * Runnable that repeats ManagePairedTagsActivity.bindTagFields with the stored layouts, accent
 * value and inputs; TagDialogShowListener posts it several times after the dialog is shown.
 */
package app.handlers;

import android.widget.EditText;

import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity;

import com.google.android.material.textfield.TextInputLayout;

import app.cydevex.support.CydevexHelpers;

public final class TagRetryRunnable implements Runnable {
    public final ManagePairedTagsActivity activity;
    public final TextInputLayout dailyLayout;
    public final int accent;
    public final TextInputLayout cooldownLayout;
    public final EditText nameInput;
    public final EditText noteInput;

    public TagRetryRunnable(ManagePairedTagsActivity activity, TextInputLayout dailyLayout,
                           int accent, TextInputLayout cooldownLayout, EditText nameInput, EditText noteInput) {
        this.activity = activity;
        this.dailyLayout = dailyLayout;
        this.accent = accent;
        this.cooldownLayout = cooldownLayout;
        this.nameInput = nameInput;
        this.noteInput = noteInput;
    }

    @Override
    public final void run() {
        // The call runs from the view's message queue, where an uncaught exception would reach the
        // main looper and end the process, so any Throwable is passed to toFailure instead.
        try {
            ManagePairedTagsActivity.bindTagFields(activity, dailyLayout, accent, cooldownLayout, nameInput, noteInput);
        } catch (Throwable error) {
            CydevexHelpers.toFailure(error);
        }
    }
}
