/*
 * Reacts to global layout passes on a view, chosen by variant tag. Tag 0 asks the activity-history
 * screen to adjust the view's layout, and any other tag recolors the view with the accent color.
 * Both branches swallow any Throwable from their work, so a failure leaves the view as it was
 * instead of breaking the layout pass. LayoutListenerRemover detaches an instance when a dialog is
 * dismissed.
 */
package app.usage2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.graphics.ColorUtils;

import at.solmerel.cydevex.lite.feature.usage.ActivityHistoryActivity;

import app.cydevex.ui.RangeUtils;
import app.cydevex.util3.CydevexUtils;

public final class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   public final int variant;
   public final Activity activity;
   public final View view;

   public ViewLayoutListener(Activity activity, View view, int variant) {
      this.variant = variant;
      this.activity = activity;
      this.view = view;
   }

   @Override
   public final void onGlobalLayout() {
      View view = this.view;
      Context context = this.activity;
      switch(this.variant) {
         case 0:
            // Tag 0 needs the activity to be an ActivityHistoryActivity. The cast sits outside the
            // try, so a wrong type throws ClassCastException.
            ActivityHistoryActivity history = (ActivityHistoryActivity)context;
            try {
               history.adjustLayout(view);
            } catch (Throwable e) {
            }
            break;
         default:
            try {
               int accent = RangeUtils.accentColor(context);
               int color = context.getColor(2131099675);
               // black text on light accents, white otherwise
               int textColor = ColorUtils.calculateLuminance(accent) > 0.45D ? Color.BLACK : Color.WHITE;
               // The third color is the accent with alpha 48 out of 255, a faint tint of the same
               // hue.
               CydevexUtils.applyAccentColors(view, color, accent, ColorUtils.setAlphaComponent(accent, 48), textColor);
            } catch (Throwable e) {
            }
      }

   }
}
