package app.list;

import app.cydevex.support.CydevexHelpers;
import app.usage2.UsageStatsHelper;
import at.solmerel.cydevex.lite.R;
import at.solmerel.cydevex.lite.ui.MainActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * App row actions: mode 0 opens the limit dialog for the row's app, the other mode asks for
 * confirmation before removing the app from the profile.
 */
public final class ProfileActionInvoker implements Function0<Unit> {
  public final int        mode;
  public final MainActivity activity;
  public final AppDisplay   app;

  public ProfileActionInvoker(MainActivity activity, AppDisplay app, int mode) {
    this.mode     = mode;
    this.activity = activity;
    this.app      = app;
  }

  @Override
  public Unit invoke() {
    switch (mode) {
      case 0:
        // Mode 0 passes a MainActivityAction with mode 4 as the prompt's follow-up.
        UsageStatsHelper.INSTANCE.openLimitDialog(activity, app.getPkg(), app.getLabel(), null,
            new MainActivityAction(activity, 4));
        break;
      default:
        // When the activity can't show a dialog, nothing is built and only Unit is returned.
        if (activity.canShowDialog()) {
          MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(activity);
          b.setTitle(R.string.home_remove_app_title);
          b.setMessage(activity.getString(R.string.home_remove_app_body, app.getLabel()));
          // The negative button gets no click listener.
          b.setNegativeButton(2131952049, null);
          // The positive button runs ClickAction mode 1, which removes the row's app.
          b.setPositiveButton(R.string.action_remove,
              new ClickAction(1, activity, app));
          CydevexHelpers.showHolderDialog(b);
        }
        break;
    }
    return Unit.INSTANCE;
  }
}
