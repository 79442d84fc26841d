package app.handlers;

import androidx.fragment.app.FragmentManager;

import at.solmerel.cydevex.lite.feature.settings.SettingsActivity;

/**
 * Back-stack listener of Settings: when the last preference page is popped the root rows come
 * back, and the title follows the page on top.
 */
public final class SettingsHolder implements FragmentManager.OnBackStackChangedListener {
    public final SettingsActivity activity;

    public SettingsHolder(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.activity.showRootMenu();
        }
        this.activity.updateTitle();
    }
}
