/*
 * Unregisters a ViewLayoutListener from a view's tree observer when a dialog is dismissed, so the
 * listener stops running once the dialog is gone.
 */
package app.usage2;

import android.content.DialogInterface;
import android.view.View;


public final class LayoutListenerRemover implements DialogInterface.OnDismissListener {
   public final View view;
   public final ViewLayoutListener listener;

   public LayoutListenerRemover(View view, ViewLayoutListener listener) {
      this.view = view;
      this.listener = listener;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      View view = this.view;
      ViewLayoutListener listener = this.listener;

      try {
         // A dead observer is skipped and any error is swallowed, so dismissal never throws from
         // here.
         if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
         }
      } catch (Throwable e) {
      }

   }
}
