/*
 * Re-applies cursor and highlight tinting after every text edit. One EditTextRunnable pass is
 * posted at once and a second one 90 ms later, both at the stored position. The before-change and
 * on-change callbacks do nothing.
 */
package app.tint;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class DelayedTextWatcher implements TextWatcher {

    public final EditText editText;
    public final int index;

    public DelayedTextWatcher(EditText editText, int index) {
        this.editText = editText;
        this.index = index;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        EditText text = this.editText;
        int position = this.index;
        // Both passes go through the view's message queue, so neither runs inside the watcher
        // callback itself.
        text.post(new EditTextRunnable(this, text, position, 7));
        text.postDelayed(new EditTextRunnable(this, text, position, 8), 90L);

    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
