/*
 * Routes clicks on the launch-detail screen by a variant tag fixed at construction. Tag 0 sends a
 * back press through the activity's back dispatcher, and any other tag opens the system
 * usage-access settings screen.
 */
package app.usage2;

import android.content.Intent;
import android.view.View;

import at.solmerel.cydevex.lite.feature.usage.AppLaunchDetailActivity;

public final class AppLaunchDetailClickListener implements View.OnClickListener {
   public final int variant;
   public final AppLaunchDetailActivity activity;

   public AppLaunchDetailClickListener(AppLaunchDetailActivity activity, int variant) {
      this.variant = variant;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      AppLaunchDetailActivity activity = this.activity;
      switch(this.variant) {
         case 0:
            activity.getOnBackPressedDispatcher().onBackPressed();
            break;
         default:
            activity.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
      }

   }
}
