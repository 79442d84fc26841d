/*
 * Preference click handler for two rows. Mode 0 opens PermissionsActivity, unless the switch is
 * effectively enabled and NFC is required, in which case it shows a toast instead; any other mode
 * opens ToggleOptionsActivity.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.preference.Preference;

import at.solmerel.cydevex.lite.R;
import at.solmerel.cydevex.lite.feature.settings.PermissionsActivity;
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity;

import app.cydevex.mode.SwitchModeManager;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final PreferencesFragment controller;

    public PreferenceClickListener(PreferencesFragment controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PreferencesFragment fragment = this.controller;
        switch (this.mode) {
            case 0:
                // requireContext throws IllegalStateException when the fragment is not attached,
                // so these clicks assume an attached fragment.
                boolean effectiveEnabled = SwitchModeManager.computeEffectiveEnabled(fragment.requireContext());
                boolean nfcRequired = SwitchModeManager.isNfcRequired(fragment.requireContext());
                if (effectiveEnabled && nfcRequired) {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.nfc_required_for_switch), Toast.LENGTH_SHORT).show();
                    // The toast path also returns true, so both outcomes consume the click.
                    return true;
                }
                Context contextRequireContext = fragment.requireContext();
                fragment.startActivity(new Intent(contextRequireContext, PermissionsActivity.class));
                return true;
            default:
                // No switch or NFC state is checked before opening ToggleOptionsActivity.
                fragment.startActivity(new Intent(fragment.requireContext(), ToggleOptionsActivity.class));
                return true;
        }
    }
}
