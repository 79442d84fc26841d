package app.usage2;

import at.solmerel.cydevex.lite.feature.usage.IgnoredUsageAppsActivity;

import com.google.android.material.button.MaterialButton;

import app.cydevex.support.CydevexHelpers;

public final class ChipSelectionListener implements M2.j {
   public final IgnoredUsageAppsActivity activity;
   public final MaterialButton appPickersChip;
   public final MaterialButton usageInsightsChip;

   public ChipSelectionListener(IgnoredUsageAppsActivity activity, MaterialButton appPickersChip, MaterialButton usageInsightsChip) {
      this.activity = activity;
      this.appPickersChip = appPickersChip;
      this.usageInsightsChip = usageInsightsChip;
   }

   @Override
   public final void a(int checkedId, boolean isChecked) {
      // The button being unchecked also fires here with isChecked false and is ignored, so each
      // switch reloads once.
      if (isChecked) {
         ActivityTab tab;
         if (checkedId == 2131361952) {
            tab = ActivityTab.APP_PICKERS;
         } else {
            tab = ActivityTab.USAGE_INSIGHTS;
         }

         IgnoredUsageAppsActivity activity = this.activity;
         // The tab is stored before styling and reloading, so both use the new value.
         activity.selectedTab = tab;
         CydevexHelpers.styleButtonGroup(activity, Z4.j.G0(new MaterialButton[]{this.appPickersChip, this.usageInsightsChip}), checkedId);
         activity.reloadList();
      }
   }
}
