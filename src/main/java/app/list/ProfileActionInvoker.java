package app.list;

import alert.AlertParams;
import app.cydevex.support.CydevexHelpers;
import app.usage2.UsageStatsHelper;
import at.solmerel.cydevex.lite.R;
import at.solmerel.cydevex.lite.ui.MainActivity;

import core.Unit;
import functions.Callback;
import cydevex.util.ConfirmDialog;

/**
 * Profile card actions: mode 0 opens the Usage Access prompt for the profile's app,
 * the other mode asks for confirmation before activating the profile.
 */
public final class ProfileActionInvoker implements Callback {
  public final int        mode;
  public final MainActivity activity;
  public final AppDisplay   profile;

  public ProfileActionInvoker(MainActivity activity, AppDisplay profile, int mode) {
    this.mode     = mode;
    this.activity = activity;
    this.profile  = profile;
  }

  @Override
  public Object invoke() {
    switch (mode) {
      case 0:
        // Mode 0 passes a MainActivityAction with mode 4 as the prompt's follow-up.
        UsageStatsHelper.showUsageAccessPrompt(activity, profile.pkg, profile.label, null,
            new MainActivityAction(activity, 4));
        break;
      default:
        // When the activity can't show a dialog, nothing is built and only Unit is returned.
        if (activity.canShowDialog()) {
          ConfirmDialog b = new ConfirmDialog(activity);
          b.setTitle(R.string.notif_profile_activate_title);
          ((AlertParams) b.params).message = activity.getString(R.string.notif_profile_activate_body, profile.label);
          // The negative button gets no click listener.
          b.setNegativeButton(2131952049, null);
          // The positive button runs ClickAction mode 1 for this same profile.
          b.setPositiveButton(R.string.profile_activate_activate,
              new ClickAction(1, activity, profile));
          CydevexHelpers.showHolderDialog(b);
        }
        break;
    }
    return Unit.INSTANCE;
  }
}
