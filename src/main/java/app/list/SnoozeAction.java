package app.list;

import app.cydevex.mode.SwitchModeManager;
import at.solmerel.cydevex.lite.ui.MainActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Sheet option: starts a temp disable (or a temp enable) for the given minutes,
// closes the sheet and refreshes the Home state.
public final class SnoozeAction implements Function0<Unit> {
  public final int     minutes;
  public final TempMode      mode;
  public final MainActivity activity;
  public final BottomSheetDialog dialog;

  public SnoozeAction(int minutes, TempMode mode, MainActivity activity, BottomSheetDialog dialog) {
    this.minutes  = minutes;
    this.mode     = mode;
    this.activity = activity;
    this.dialog   = dialog;
  }

  @Override
  public Unit invoke() {
    // The long multiply avoids int overflow. For example, 30 minutes gives 1,800,000 ms.
    long ms = minutes * 60_000L;
    if (mode == TempMode.DISABLE)
      SwitchModeManager.startTempDisable(activity, ms);
    else SwitchModeManager.startTempEnable(activity, ms, null, null);
    // The sheet closes before refreshStatus, so Home redraws after the mode has changed.
    dialog.dismiss();
    activity.refreshStatus();
    return Unit.INSTANCE;
  }
}
