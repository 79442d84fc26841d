package app.list;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Posted view task: mode 0 hides the view and restores its alpha, otherwise it
// shows the soft keyboard for the view.
public final class ViewVisibilityRunnable implements Runnable {
  public final int   mode;
  public final View view;

  public ViewVisibilityRunnable(View v, int mode) {
    this.mode = mode;
    this.view = v;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        view.setVisibility(View.GONE);
        view.setAlpha(1f); // reset for next use
        break;
      default:
        // The keyboard appears only for a view that can take input focus.
        view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        break;
    }
  }
}
