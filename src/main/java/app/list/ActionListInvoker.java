/*
 * Reads the argument as an Integer index into the list and runs what it finds there. In mode 0 the
 * element is itself the action; in any other mode it is a ProfileMenuItem whose action field is
 * run. An out-of-range index, or a null element or action, does nothing, and the result is always
 * Unit.
 */
package app.list;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import profiles.ProfileMenuItem;

/** Run the action stored at the given index of the list. */
public final class ActionListInvoker implements Function1<Object, Object> {
  public final int   mode;
  public final ArrayList actions;

  public ActionListInvoker(ArrayList actions, int mode) {
    this.mode    = mode;
    this.actions = actions;
  }

  @Override
  public Object invoke(Object p) {
    // A non-Integer argument fails this cast, and a null argument fails when it is unboxed.
    int i = (Integer) p;
    switch (mode) {
      case 0: {
        Function0<?> a = (Function0<?>) CollectionsKt.getOrNull(actions, i);
        if (a != null) a.invoke();
        break;
      }
      default: {
        ProfileMenuItem it = (ProfileMenuItem) CollectionsKt.getOrNull(actions, i);
        if (it != null) {
          Function0<?> a = it.action;
          if (a != null) a.invoke();
        }
        break;
      }
    }
    return Unit.INSTANCE;
  }
}
