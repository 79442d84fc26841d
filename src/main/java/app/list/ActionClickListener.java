/*
 * Runs the stored no-argument action on each click. Only mode 1 checks for a null action before
 * running it. Modes 0, 2 and 3, and any value outside 0 to 3, run it directly, so they need a
 * non-null action.
 */
package app.list;

import android.view.View;

import kotlin.jvm.functions.Function0;

// Click listener that runs the given action; mode 1 tolerates a missing action.
public final class ActionClickListener implements View.OnClickListener {
  public final int      mode;
  public final Function0<?> action;

  public ActionClickListener(int mode, Function0<?> action) {
    this.mode   = mode;
    this.action = action;
  }

  @Override
  public void onClick(View v) {
    switch (mode) {
      case 0:
        action.invoke();
        break;
      case 1:
        if (action != null) action.invoke();
        break;
      case 2:
        action.invoke();
        break;
      case 3:
        action.invoke();
        break;
      default:
        action.invoke();
    }
  }
}
