package app.handlers;

import at.solmerel.cydevex.lite.feature.settings.SettingsActivity;

/**
 * Only keeps a reference to the activity and has no behaviour.
 */
public final class SettingsHolder {
    public final SettingsActivity activity;

    public SettingsHolder(SettingsActivity activity) {
        this.activity = activity;
    }
}
