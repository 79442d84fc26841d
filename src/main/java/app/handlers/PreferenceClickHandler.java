/*
 * Preference click handler whose mode picks one of two behaviours. Modes 0 and 2 show a warning
 * toast when the switch is effectively enabled and NFC is required, then return false. Any other
 * mode opens ManagePairedTagsActivity, or shows a toast instead when the switch is on and writing
 * while enabled is turned off, then returns true.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.preference.Preference;

import at.solmerel.cydevex.lite.R;
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity;

import app.cydevex.mode.SwitchModeManager;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final Context context;
    public final PreferencesFragment controller;

    public PreferenceClickHandler(int mode, Context context, PreferencesFragment controller) {
        this.mode = mode;
        this.context = context;
        this.controller = controller;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PreferencesFragment fragment = this.controller;
        Context context = this.context;
        switch (this.mode) {
            case 0: {
                boolean effectiveEnabled = SwitchModeManager.computeEffectiveEnabled(context);
                boolean nfcRequired = SwitchModeManager.isNfcRequired(context);
                if (effectiveEnabled && nfcRequired) {
                    Toast.makeText(context, fragment.getString(R.string.nfc_required_for_switch), Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the click unconsumed, so the preference library goes on
                // with its own handling after the toast.
                return false;
            }
            case 2: {
                boolean effectiveEnabled = SwitchModeManager.computeEffectiveEnabled(context);
                boolean nfcRequired = SwitchModeManager.isNfcRequired(context);
                if (effectiveEnabled && nfcRequired) {
                    Toast.makeText(context, fragment.getString(R.string.nfc_required_for_switch), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            default: {
                // The stored flag defaults to true, so with no saved value the activity opens even
                // while the switch is enabled; only an explicit false blocks it.
                if (SwitchModeManager.isSwitchEnabled(context) && !context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                        .getBoolean("feature_access_nfc_writing_while_enabled", true)) {
                    Toast.makeText(context, R.string.switch_already_enabled, Toast.LENGTH_SHORT).show();
                } else {
                    fragment.startActivity(new Intent(context, ManagePairedTagsActivity.class));
                }
                // True consumes the click whether the activity opened or the toast was shown.
                return true;
            }
        }
    }
}
