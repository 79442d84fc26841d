/*
 * Runs one of three actions on the usage list screen when invoked as a no-argument function,
 * chosen by the variant tag fixed at construction, and always returns Unit.
 */
package app.usage2;

import at.solmerel.cydevex.lite.feature.usage.AppUsageActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AppUsageActionHandler implements Function0 {
   public final int variant;
   public final AppUsageActivity activity;

   public AppUsageActionHandler(AppUsageActivity activity, int variant) {
      this.variant = variant;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      AppUsageActivity activity = this.activity;
      switch(this.variant) {
         case 0:
            // Variant 0 widens the filter to all apps, then rebuilds the list so the change shows.
            activity.filterMode = AppScope.ALL_APPS;
            activity.rebuildAdapterList();
            break;
         case 1:
            activity.sortKey = SortKey.USED_TIME;
            activity.sortOrder = SortDirection.DESC;
            activity.rebuildAdapterList();
            break;
         // Any tag besides 0 and 1 refreshes usage instead of rebuilding the list.
         default:
            activity.refreshUsage();
      }

      return Unit.INSTANCE;
   }
}
