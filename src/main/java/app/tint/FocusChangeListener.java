/*
 * Watches focus across the whole view tree. When its EditText gains focus, it schedules six
 * cursor-and-highlight tint passes at the stored position.
 */
package app.tint;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

public final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public final EditText editText;
    public final int selection;

    public FocusChangeListener(EditText editText, int selection) {
        this.editText = editText;
        this.selection = selection;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        EditText text = this.editText;
        // Focus moving anywhere else, including away from this field, schedules nothing.
        if (newFocus == text) {
            int position = this.selection;
            text.post(new EditTextRunnable(text, position, 6));
            // The passes run at 0, 80, 220, 520, 920 and 1420 ms, with gaps of 80, 140, 300, 400
            // and 500 ms, so the tint is re-applied several times after focus arrives.
            text.postDelayed(new EditTextRunnable(text, position, 0), 80L);
            text.postDelayed(new EditTextRunnable(text, position, 1), 220L);
            text.postDelayed(new EditTextRunnable(text, position, 2), 520L);
            text.postDelayed(new EditTextRunnable(text, position, 3), 920L);
            text.postDelayed(new EditTextRunnable(text, position, 4), 1420L);
        }
    }
}
