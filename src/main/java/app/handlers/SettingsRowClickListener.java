/*
 * Click handler bound to one settings entry. The mode set at construction decides, at click time,
 * whether to start an activity, open a preference screen by key, or trigger back navigation. The
 * activity is kept for the listener's lifetime and serves as the Intent context.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import at.solmerel.cydevex.lite.feature.about.AdvancedModeActivity;
import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity;
import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity;
import at.solmerel.cydevex.lite.feature.settings.DisplayShortcutsActivity;
import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity;
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity;
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity;
import at.solmerel.cydevex.lite.feature.tools.ManageKeysActivity;

/**
 * Click handler for one settings row chosen by mode. Codes 0–9 map to screens or activities.
 * Anything else, including negative values, goes back.
 */
public final class SettingsRowClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsRowClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                // Code 0 is the only branch that puts an extra on its Intent: the section name
                // "features" travels under the key extra_view_section.
                SettingsActivity settingsActivity = this.activity;
                Intent intent = new Intent(settingsActivity, ToggleOptionsActivity.class);
                intent.putExtra("extra_view_section", "features");
                settingsActivity.startActivity(intent);
                break;
            case 1:
                this.activity.startActivity(new Intent(this.activity, ManageKeysActivity.class));
                break;
            case 2:
                this.activity.startActivity(new Intent(this.activity, DisplayShortcutsActivity.class));
                break;
            case 3:
                // Codes 3, 7 and 9 open preference screens inside this activity instead of
                // starting new ones, using the same keys as SettingsRowAction.
                this.activity.openPreferenceScreen("screen_appearance");
                break;
            case 4:
                this.activity.startActivity(new Intent(this.activity, PermissionsActivity.class));
                break;
            case 5:
                this.activity.startActivity(new Intent(this.activity, AppLockSettingsActivity.class));
                break;
            case 6:
                this.activity.startActivity(new Intent(this.activity, AdvancedModeActivity.class));
                break;
            case 7:
                this.activity.openPreferenceScreen("screen_account");
                break;
            case 8:
                this.activity.startActivity(new Intent(this.activity, PremiumInfoActivity.class));
                break;
            case 9:
                this.activity.openPreferenceScreen("screen_help_about");
                break;
            default:
                // The dispatcher runs the activity's enabled back callbacks, or the default back
                // handling when none are enabled, so an unknown mode produces a back press rather
                // than an error.
                this.activity.getOnBackPressedDispatcher().onBackPressed();
                break;
        }
    }
}
