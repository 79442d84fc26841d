/*
 * One deferred pass of cursor and highlight tinting for an EditText at a stored position. The text
 * watcher and the focus listener post these passes. Every mode value, 0 through 8 and anything
 * else, makes the same TintHelper.tintCursorAndHighlight call. The mode therefore only marks which
 * scheduled pass a runnable belongs to, and never changes what the pass does.
 */
package app.tint;

import android.widget.EditText;


public final class EditTextRunnable implements Runnable {

    /**
     * The field being tinted; the runnable keeps it referenced until the post has run.
     */
    public final EditText editText;
    /**
     * Passed unchanged to the tint call; both posting classes supply the index they were built
     * with.
     */
    public final int selection;
    /**
     * Mode values posted in this code: 7 and 8 from the text watcher, and 6 and 0 to 4 from the
     * focus listener. Mode 8 falls to the default branch.
     */
    public final int mode;

    /**
     * The watcher argument is not stored, so this constructor builds the same runnable as the
     * two-argument-plus-mode form.
     */
    public EditTextRunnable(DelayedTextWatcher watcher, EditText editText, int selection, int mode) {
        this.mode = mode;
        this.editText = editText;
        this.selection = selection;
    }

    public EditTextRunnable(EditText editText, int selection, int mode) {
        this.mode = mode;
        this.editText = editText;
        this.selection = selection;
    }

    /**
     * Each case swallows any Throwable rather than throwing from run. Later delayed
     * passes are separate posts and are queued regardless.
     */
    @Override
    public final void run() {
        // The branches differ only in whether return sits inside or after the try. Each one ends
        // the method after a single tint attempt.
        switch(this.mode) {
            case 0:
                EditText text = this.editText;
                int position = this.selection;

                try {
                    TintHelper.tintCursorAndHighlight(text, position);
                } catch (Throwable e) {
                }
                return;
            case 1:
                text = this.editText;
                position = this.selection;

                try {
                    TintHelper.tintCursorAndHighlight(text, position);
                } catch (Throwable e) {
                }

                return;
            case 2:
                text = this.editText;
                position = this.selection;

                try {
                    TintHelper.tintCursorAndHighlight(text, position);
                } catch (Throwable e) {
                }

                return;
            case 3:
                text = this.editText;
                position = this.selection;

                try {
                    TintHelper.tintCursorAndHighlight(text, position);
                } catch (Throwable e) {
                }

                return;
            case 4:
                text = this.editText;
                position = this.selection;

                try {
                    TintHelper.tintCursorAndHighlight(text, position);
                } catch (Throwable e) {
                }

                return;
            // Mode 5 behaves exactly like every other case.
            case 5:
                text = this.editText;
                position = this.selection;

                try {
                    TintHelper.tintCursorAndHighlight(text, position);
                    return;
                } catch (Throwable e) {
                    return;
                }
            case 6:
                text = this.editText;
                position = this.selection;

                try {
                    TintHelper.tintCursorAndHighlight(text, position);
                    return;
                } catch (Throwable e) {
                    return;
                }
            case 7:
                text = this.editText;
                position = this.selection;

                try {
                    TintHelper.tintCursorAndHighlight(text, position);
                } catch (Throwable e) {
                }

                return;
            // Reached by mode 8, the 90 ms pass from the text watcher, and by any value outside 0
            // to 7.
            default:
                text = this.editText;
                position = this.selection;

                try {
                    TintHelper.tintCursorAndHighlight(text, position);
                } catch (Throwable e) {
                }

                return;
        }
    }
}
