/*
 * No-argument action that takes the user to a settings destination chosen by a code. Some codes
 * simulate a tap on a root row, some open a preference screen by key, and others start an
 * activity. Any code outside 0 to 7 opens PremiumInfoActivity.
 */
package app.handlers;

import android.content.Intent;

import at.solmerel.cydevex.lite.R;
import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity;
import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity;
import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity;
import at.solmerel.cydevex.lite.feature.settings.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SettingsRowAction implements Function0<Unit> {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsRowAction(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        Unit result = Unit.INSTANCE;
        // Codes 0, 2 and 3 click the root row of the same screen.
        switch (this.mode) {
            case 0:
                // performClick runs the row's own click listener, so what opens depends on how
                // that row was wired.
                this.activity.findViewById(R.id.row_general).performClick();
                break;
            case 1:
                // The key must be one that openPreferenceScreen recognises;
                // SettingsRowClickListener opens the same three keys.
                this.activity.openPreferenceScreen("screen_help_about");
                break;
            case 2:
                this.activity.findViewById(R.id.row_notifications).performClick();
                break;
            case 3:
                this.activity.findViewById(R.id.row_inputs).performClick();
                break;
            case 4:
                this.activity.openPreferenceScreen("screen_appearance");
                break;
            case 5:
                this.activity.startActivity(new Intent(this.activity, PermissionsActivity.class));
                break;
            case 6:
                this.activity.startActivity(new Intent(this.activity, AppLockSettingsActivity.class));
                break;
            case 7:
                this.activity.openPreferenceScreen("screen_account");
                break;
            default:
                this.activity.startActivity(new Intent(this.activity, PremiumInfoActivity.class));
                break;
        }
        // Returning Unit lets the class serve as a Function0 wherever a Kotlin lambda is expected.
        return result;
    }
}
