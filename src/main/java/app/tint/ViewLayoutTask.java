package app.tint;

import android.view.View;


public final class ViewLayoutTask implements Runnable {

    public final View view;
    public final int left;
    public final int top;

    public ViewLayoutTask(View view, int left, int top) {
        this.view = view;
        this.left = left;
        this.top = top;
    }

    /**
     * Tints with the stored offsets. Any Throwable is swallowed instead of escaping run.
     */
    @Override
    public final void run() {
        View target = this.view;
        int x = this.left;
        int y = this.top;
        try {
            TintHelper.tintViewRecursive(target, x, y);
        } catch (Throwable e) {
        }
    }
}
