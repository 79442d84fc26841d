/*
 * Receives an Integer on any thread and posts a code-8 TaskRunner, carrying that value and the
 * activity, to the main looper so the runner executes on the UI thread.
 */
package app.handlers;

import android.os.Handler;
import android.os.Looper;

import at.solmerel.cydevex.lite.feature.settings.DisplayShortcutsActivity;

import app.runner.TaskRunner;

import java.util.function.Consumer;

public final class DisplayShortcutsConsumer implements Consumer<Integer> {
    public final DisplayShortcutsActivity activity;

    public DisplayShortcutsConsumer(DisplayShortcutsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Integer obj) {
        // A new Handler is made for each value, and posting means the runner executes later, after
        // accept has returned.
        new Handler(Looper.getMainLooper()).post(new TaskRunner(8, obj, this.activity));
    }
}
