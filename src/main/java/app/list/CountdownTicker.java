package app.list;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.cydevex.mode.SwitchModeManager;
import at.solmerel.cydevex.lite.R;
import at.solmerel.cydevex.lite.ui.MainActivity;

/**
 * Poll the remaining temp-disable / temp-enable time every second and update
 * the countdown pill.
 * Stops itself when the relevant remaining time hits zero.
 */
public final class CountdownTicker implements Runnable {
  public final long                  focusEndMillis;
  public final MainActivity          activity;
  public final long                  emergencyEndMillis;
  public final TextView              timerView;
  public final Handler               handler;

  public CountdownTicker(long focusEndMillis, MainActivity activity, long emergencyEndMillis, TextView timerView, Handler handler) {
    this.focusEndMillis     = focusEndMillis;
    this.activity           = activity;
    this.emergencyEndMillis = emergencyEndMillis;
    this.timerView          = timerView;
    this.handler            = handler;
  }

  @Override
  public void run() {
    // Prefer the temp-disable countdown if set, otherwise the temp-enable one
    long rem = 0;
    // The end millis only pick which countdown to poll, and a value of zero or below means unset.
    // The remaining time is re-read on every tick.
    if (focusEndMillis > 0) rem = SwitchModeManager.getTempDisableRemainingMs(activity);
    else if (emergencyEndMillis > 0) rem = SwitchModeManager.getTempEnableRemainingMs(activity);
    if (rem > 0) {
      timerView.setVisibility(View.VISIBLE);
      timerView.setText(activity.getString(R.string.home_timer_pill_format, MainActivity.formatRemaining(rem)));
      // Re-posts itself every second while time remains. Once rem reaches zero or below, the pill
      // hides and no further post is made, which ends the loop.
      handler.postDelayed(this, 1000);
      return;
    }
    timerView.setVisibility(View.GONE);
  }
}
