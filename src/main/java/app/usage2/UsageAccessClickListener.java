/*
 * A single listener class gives two behaviours, chosen by the int passed at construction, and acts
 * on the ScreenUnlockDetailActivity it holds.
 */
package app.usage2;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import at.solmerel.cydevex.lite.feature.usage.ScreenUnlockDetailActivity;

/**
 * Action 0 goes back, as the back key does. Any other action value opens the system usage-access
 * settings screen.
 */
public final class UsageAccessClickListener implements View.OnClickListener {
    public final int action;
    public final ScreenUnlockDetailActivity activity;

    public UsageAccessClickListener(ScreenUnlockDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // Going through the OnBackPressedDispatcher runs any registered back callbacks
                // first, instead of finishing the activity directly.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            default:
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                activity.startActivity(intent);
                return;
        }
    }
}
