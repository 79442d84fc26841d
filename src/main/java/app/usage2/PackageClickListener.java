/*
 * Toggles the selection of one ignored-usage app item when its view is clicked. The 0 tag and the
 * default branch both read the item's package name and pass it to the holder's toggleSelection, so
 * both tags behave the same.
 */
package app.usage2;

import android.view.View;

public final class PackageClickListener implements View.OnClickListener {
   public final int variant;
   public final SelectableAppHolder controller;
   public final IgnoredUsageAppItem item;

   public PackageClickListener(SelectableAppHolder controller, IgnoredUsageAppItem item, int variant) {
      this.variant = variant;
      this.controller = controller;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      IgnoredUsageAppItem item;
      SelectableAppHolder controller;
      switch(this.variant) {
         case 0:
            item = this.item;
            controller = this.controller;
            String packageName = item.getPackageName();
            controller.toggleSelection(packageName);
            break;
         default:
            item = this.item;
            controller = this.controller;
            String selectedPackage = item.getPackageName();
            controller.toggleSelection(selectedPackage);
      }

   }
}
