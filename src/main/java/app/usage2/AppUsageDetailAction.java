/*
 * Reloads the app detail screen for one package when invoked, and returns Unit. Every variant tag
 * calls bindAppState and then loadUsage with the stored package name. AppUsageDetailClickListener
 * hands instances to the limit dialog, with a different tag for each of its own variants.
 */
package app.usage2;

import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AppUsageDetailAction implements Function0 {
   public final int variant;
   public final AppUsageDetailActivity activity;
   public final String packageName;

   public AppUsageDetailAction(AppUsageDetailActivity activity, String packageName, int variant) {
      this.variant = variant;
      this.activity = activity;
      this.packageName = packageName;
   }

   @Override
   public final Object invoke() {
      String packageName = this.packageName;
      AppUsageDetailActivity activity = this.activity;
      switch(this.variant) {
         case 0:
            activity.bindAppState(packageName);
            activity.loadUsage(packageName);
            break;
         case 1:
            activity.bindAppState(packageName);
            activity.loadUsage(packageName);
            break;
         default:
            activity.bindAppState(packageName);
            activity.loadUsage(packageName);
      }

      return Unit.INSTANCE;
   }
}
