/*
 * Handles three clicks on the most-used-apps screen by variant tag. Tag 0 goes back, tag 1 opens
 * usage-access settings, and any other tag clears the custom range, returns to today and reloads.
 */
package app.usage2;

import android.content.Intent;
import android.view.View;

import at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity;

public final class MostUsedAppsClickListener implements View.OnClickListener {
   public final int variant;
   public final MostUsedAppsActivity activity;

   public MostUsedAppsClickListener(MostUsedAppsActivity activity, int variant) {
      this.variant = variant;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      MostUsedAppsActivity activity = this.activity;
      switch(this.variant) {
         case 0:
            activity.getOnBackPressedDispatcher().onBackPressed();
            break;
         case 1:
            activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
            break;
         default:
            // Both custom ends go back to null along with the switch to TODAY, so no old custom
            // range is left behind.
            activity.customStartMs = null;
            activity.customEndMs = null;
            activity.rangePreset = RangePreset.TODAY;
            activity.loadUsage();
      }

   }
}
