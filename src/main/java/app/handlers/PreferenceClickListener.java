package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.preference.Preference;

import at.solmerel.cydevex.lite.R;
import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity;
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity;

import app.cydevex.mode.SwitchModeManager;
import F0.o_2;
import w0.t_2;

/**
 * Mode 0 leads to PermissionsActivity; any other mode opens ToggleOptionsActivity. Every path
 * returns true.
 */
public final class PreferenceClickListener implements o_2 {
    public final int mode;
    public final PreferencesFragment controller;

    public PreferenceClickListener(PreferencesFragment controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final boolean d(Preference preference) {
        t_2 fragment = this.controller;
        switch (this.mode) {
            case 0:
                SwitchModeManager instance = SwitchModeManager.INSTANCE;
                boolean effectiveEnabled = SwitchModeManager.computeEffectiveEnabled(fragment.S());
                boolean nfcRequired = SwitchModeManager.isNfcRequired(fragment.S());
                // When the effective switch is on and NFC is required, only the toast is shown and
                // PermissionsActivity is not started.
                if (effectiveEnabled && nfcRequired) {
                    Toast.makeText(fragment.S(), fragment.r(R.string.nfc_required_for_switch), 0).show();
                    return true;
                }
                Context contextRequireContext = fragment.S();
                fragment.Y(new Intent(contextRequireContext, PermissionsActivity.class));
                return true;
            default:
                // No section extra is sent here, unlike SettingsRowClickListener code 0.
                fragment.Y(new Intent(fragment.S(), ToggleOptionsActivity.class));
                return true;
        }
    }
}
