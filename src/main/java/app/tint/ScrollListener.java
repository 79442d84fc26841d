/*
 * List scroll listener with two roles chosen by mode. Mode 0 runs a ScrollAction on every onScroll
 * callback and ignores state changes. Any other mode treats the target as a PopupList and ignores
 * onScroll. When a touch scroll starts, it runs the popup's resize at once.
 */
package app.tint;

import android.os.Handler;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import popup.PopupList;
import popup.PopupResizer;

public final class ScrollListener implements AbsListView.OnScrollListener {

    /**
     * A ScrollAction for mode 0, a PopupList otherwise. The cast happens inside the callback, so a
     * mismatched target fails there and not at construction.
     */
    public final Object target;
    public final int mode;

    public ScrollListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private void onScrollStateIdle(AbsListView view, int scrollState) {
    }

    private void onScrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Mode 0 calls the action on each onScroll report, not only when the scroll state changes.
        int value = this.mode;
        switch(value) {
            case 0:
                ScrollAction action = (ScrollAction)this.target;
                action.invoke();
                break;
            default:
        }

    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        int value = this.mode;
        switch(value) {
            // State changes are ignored in mode 0.
            case 0:
                break;
            default:
                // INPUT_METHOD_NOT_NEEDED or a missing content view skips the resize.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    PopupList popupList = (PopupList)this.target;
                    value = popupList.popup.getInputMethodMode();
                    if (value != PopupWindow.INPUT_METHOD_NOT_NEEDED && popupList.popup.getContentView() != null) {
                        Handler handler = popupList.handler;
                        PopupResizer resizer = popupList.resizeRunnable;
                        // A resize that is already queued is removed before the resize runs
                        // directly, so an earlier post does not trigger a second resize
                        // afterwards.
                        handler.removeCallbacks(resizer);
                        resizer.run();
                    }
                }
        }

    }
}
