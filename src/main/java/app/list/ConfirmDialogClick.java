package app.list;

import android.content.DialogInterface;
import android.widget.Toast;

import app.cydevex.mode.CydevexPrefs;
import app.cydevex.mode.SwitchModeManager;
import app.cydevex.util.CydevexHelpers;
import app.util.ParcelUtils;
import at.solmerel.cydevex.lite.R;
import at.solmerel.cydevex.lite.ui.MainActivity;

// Click handler for the Home screen's confirm dialogs; mode picks the dialog it serves.
public final class ConfirmDialogClick implements DialogInterface.OnClickListener {
  public final int mode;
  public final MainActivity activity;

  public ConfirmDialogClick(MainActivity activity, int mode) {
    this.mode     = mode;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface d, int w) {
    switch (mode) {
      case 0:
        // "Set up PIN": the dialog that stores a new emergency PIN.
        new MainClickListener(activity, 8).showSetPinDialog();
        break;
      default: // "Proceed": activate emergency mode immediately
        // Activation runs only if the quota grants a bypass. Otherwise only the cap toast shows.
        if (CydevexHelpers.activateEmergencyBypass(activity)) {
          CydevexPrefs.appendLog(activity, "Emergency", "Emergency mode started from Home for 15m", null);
          // 15 * 60 * 1000 = 900,000 ms, matching the 15 in the log text and the toast. Change all
          // three together.
          SwitchModeManager.startTempDisable(activity, 15 * 60 * 1000L);
          Toast.makeText(activity, activity.getString(R.string.emergency_toast_activated, 15), Toast.LENGTH_SHORT).show();
          // Reconciling runs before refreshStatus, so the refreshed Home status is read after it.
          ParcelUtils.Companion.reconcileOnStartup(activity);
          activity.refreshStatus();
        } else
          Toast.makeText(activity, R.string.emergency_cap_reached, Toast.LENGTH_SHORT).show();
        break;
    }
  }
}
