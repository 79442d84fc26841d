/*
 * Switches the ignored-apps screen between two sections when a toggle button is checked. A checked
 * event sets the section on the activity, restyles both buttons against the checked id, then
 * reloads the list. Uncheck events are ignored, so only the newly checked button drives a change.
 */
package app.usage2;

import at.solmerel.cydevex.lite.feature.usage.IgnoredUsageAppsActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.cydevex.support.CydevexHelpers;

public final class ChipSelectionListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
   public final IgnoredUsageAppsActivity activity;
   public final MaterialButton appPickersChip;
   public final MaterialButton usageInsightsChip;

   public ChipSelectionListener(IgnoredUsageAppsActivity activity, MaterialButton appPickersChip, MaterialButton usageInsightsChip) {
      this.activity = activity;
      this.appPickersChip = appPickersChip;
      this.usageInsightsChip = usageInsightsChip;
   }

   @Override
   public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
      if (isChecked) {
         IgnoredAppsSection tab;
         // Only this one button id selects CYDEVEX_FILTERS; any other checked id falls to
         // USAGE_INSIGHTS.
         if (checkedId == 2131361952) {
            tab = IgnoredAppsSection.CYDEVEX_FILTERS;
         } else {
            tab = IgnoredAppsSection.USAGE_INSIGHTS;
         }

         IgnoredUsageAppsActivity activity = this.activity;
         activity.setSection(tab);
         CydevexHelpers.styleToggleButtons(activity, java.util.Arrays.asList(this.appPickersChip, this.usageInsightsChip), checkedId);
         // The reload runs last, after the section is set and the buttons are restyled.
         activity.reloadList();
      }
   }
}
