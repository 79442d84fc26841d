/*
 * A Runnable meant to be posted for later, whose mode selects one of four jobs. The meaning of
 * target, payload and position depends on that mode. Mode 0 shows the next navigation tour step,
 * and mode 1 stores a Serializable under an integer key. Mode 2 logs a received stream message and
 * passes it to the stream's first- or next-message handler. Any other mode re-tints a date picker
 * toolbar. The two short constructors fix the mode themselves, while the four-argument one takes
 * it from the caller.
 */
package app.list;

import android.app.Activity;

import app.cydevex.util3.CydevexUtils;
import at.solmerel.cydevex.lite.ui.MainActivity;

import callback.StreamObserver;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.Serializable;

import state.StateOwner;
import state.StateStore;
import stream.MessageStream;

// Runnable posted for later; mode picks the task it runs.
public final class DeferredTask implements Runnable {
  public final int   mode;
  public final int   position;
  public final Object target;
  public final Object payload;

  // mode 3: (index, activity, picker)
  public DeferredTask(int index, Activity activity, com.google.android.material.datepicker.p_2 pickerToolbar) {
    this.mode     = 3;
    this.position  = index;
    this.target = pickerToolbar;
    this.payload   = activity;
  }

  // mode 0: (activity, navView, selectedIndex)
  public DeferredTask(MainActivity a, BottomNavigationView nav, int selectedIndex) {
    this.mode    = 0;
    this.target  = a;
    this.payload = nav;
    this.position = selectedIndex;
  }

  public DeferredTask(Object target, int position, int mode, Object payload) {
    this.mode     = mode;
    this.target  = target;
    this.position = position;
    this.payload = payload;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        ((MainActivity) target).showNavTourStep((BottomNavigationView) payload, position + 1);
        break;
      case 1:
        ((StateStore) ((StateOwner) target).store).put(position, (Serializable) payload);
        break;
      case 2:
        MessageStream owner = (MessageStream) ((StreamObserver) target).stream;
        com.google.protobuf.MessageLite obj = (com.google.protobuf.MessageLite) payload;
        Object[] elements = {Integer.valueOf(System.identityHashCode(owner)),
            Integer.valueOf(position), obj};
        CydevexUtils.logWithLevel(1, owner.getClass().getSimpleName(), "(%x) Stream received (%s): %s", elements);
        // Position 1 marks the first message, and any other value counts as a later one.
        if (position == 1) owner.onFirstMessage(obj);
        else owner.onNextMessage(obj);
        break;
      default:
        // As in mode 0, the stored index is advanced by one before use.
        int index = position + 1;
        Activity ctx = (Activity) payload;
        com.google.android.material.datepicker.p_2 toolbar = (com.google.android.material.datepicker.p_2) target;
        CydevexUtils.retintOnLayout(index, ctx, toolbar);
    }
  }
}
