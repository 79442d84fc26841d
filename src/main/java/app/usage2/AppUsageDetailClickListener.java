/*
 * Opens the limit dialog for one app from the detail screen, chosen by a variant tag. Tag 0 passes
 * Boolean.FALSE as the fourth argument, tag 1 passes Boolean.TRUE, and any other tag passes null.
 * Each call also gives the dialog an AppUsageDetailAction for the same activity and package, which
 * rebinds and reloads the screen.
 */
package app.usage2;

import android.view.View;

import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity;

public final class AppUsageDetailClickListener implements View.OnClickListener {
   public final int variant;
   public final AppUsageDetailActivity activity;
   public final String packageName;
   public final String label;

   public AppUsageDetailClickListener(AppUsageDetailActivity activity, String packageName, String label, int variant) {
      this.variant = variant;
      this.activity = activity;
      this.packageName = packageName;
      this.label = label;
   }

   @Override
   public final void onClick(View view) {
      String label = this.label;
      String packageName = this.packageName;
      AppUsageDetailActivity activity = this.activity;
      switch(this.variant) {
         case 0:
            UsageStatsHelper.INSTANCE.openLimitDialog(activity, packageName, label, Boolean.FALSE, new AppUsageDetailAction(activity, packageName, 2));
            break;
         case 1:
            UsageStatsHelper.INSTANCE.openLimitDialog(activity, packageName, label, Boolean.TRUE, new AppUsageDetailAction(activity, packageName, 0));
            break;
         default:
            // The null here is a third state besides true and false, which is why the argument is
            // a boxed Boolean and not a primitive.
            UsageStatsHelper.INSTANCE.openLimitDialog(activity, packageName, label, (Boolean)null, new AppUsageDetailAction(activity, packageName, 1));
      }

   }
}
