/*
 * Reopens the limit dialog when a dialog button is clicked. It forwards the host activity,
 * package, label, boxed Boolean flag and callback exactly as they were captured. The 0 tag and the
 * default branch make the same showLimitDialog call, so the tag does not change the behavior.
 */
package app.usage2;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.functions.Function0;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
   public final int variant;
   public final AppCompatActivity host;
   public final String packageName;
   public final String label;
   /**
    * Boxed so it can carry null as well as true and false; it is passed through unchanged.
    */
   public final Boolean confirmed;
   public final Function0 callback;

   public ConfirmClickListener(AppCompatActivity host, String packageName, String label, Boolean confirmed, Function0 callback, int variant) {
      this.variant = variant;
      this.host = host;
      this.packageName = packageName;
      this.label = label;
      this.confirmed = confirmed;
      this.callback = callback;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AppCompatActivity host = this.host;
      String packageName = this.packageName;
      String label = this.label;
      Boolean confirmed = this.confirmed;
      Function0 callback = this.callback;
      switch(this.variant) {
         case 0:
            UsageStatsHelper.INSTANCE.showLimitDialog(host, packageName, label, confirmed, callback);
            break;
         default:
            UsageStatsHelper.INSTANCE.showLimitDialog(host, packageName, label, confirmed, callback);
      }

   }
}
