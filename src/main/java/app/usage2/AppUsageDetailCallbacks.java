/*
 * Keeps the app detail activity and one package name together in one object that implements two
 * interfaces; it declares no methods of its own.
 */
package app.usage2;

import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity;

public final class AppUsageDetailCallbacks implements H1.b_2, H1.a_2 {
   public final AppUsageDetailActivity activity;
   public final String packageName;

   public AppUsageDetailCallbacks(AppUsageDetailActivity activity, String packageName) {
      this.activity = activity;
      this.packageName = packageName;
   }
}
