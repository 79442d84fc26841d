/*
 * Handles a dialog button on the usage list screen by variant tag. Tag 0 resets the list to all
 * apps sorted by used time, longest first, and rebuilds it. Any other tag opens the premium info
 * screen.
 */
package app.usage2;

import android.content.DialogInterface;
import android.content.Intent;

import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity;
import at.solmerel.cydevex.lite.feature.usage.AppUsageActivity;

public final class AppUsageDialogClickHandler implements DialogInterface.OnClickListener {
   public final int variant;
   public final AppUsageActivity activity;

   public AppUsageDialogClickHandler(AppUsageActivity activity, int variant) {
      this.variant = variant;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AppUsageActivity activity = this.activity;
      switch(this.variant) {
         case 0:
            // All three fields change before the single rebuild, so the list is rebuilt once with
            // the full reset.
            activity.filterMode = AppScope.ALL_APPS;
            activity.sortKey = SortKey.USED_TIME;
            activity.sortOrder = SortDirection.DESC;
            activity.rebuildAdapterList();
            break;
         default:
            activity.startActivity(new Intent(activity, PremiumInfoActivity.class));
      }

   }
}
