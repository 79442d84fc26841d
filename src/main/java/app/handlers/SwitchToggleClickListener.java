package app.handlers;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Flips the given switch on click. Every mode does the same thing, so mode only tells instances
 * apart, and unknown values still toggle.
 */
public final class SwitchToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final SwitchMaterial toggle;

    public SwitchToggleClickListener(SwitchMaterial toggle, int mode) {
        this.mode = mode;
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View view) {
        SwitchCompat toggle = this.toggle;
        switch (this.mode) {
            case 0:
                int requestCode = ToggleOptionsActivity.REQUEST;
                // toggle() goes through the switch's own checked-state change, so any change
                // listener on it fires as if the user tapped it.
                toggle.toggle();
                break;
            case 1:
                int requestCode2 = ToggleOptionsActivity.REQUEST;
                toggle.toggle();
                break;
            case 2:
                int requestCode3 = ToggleOptionsActivity.REQUEST;
                toggle.toggle();
                break;
            case 3:
                int requestCode4 = ToggleOptionsActivity.REQUEST;
                toggle.toggle();
                break;
            case 4:
                int requestCode5 = ToggleOptionsActivity.REQUEST;
                toggle.toggle();
                break;
            case 5:
                int requestCode6 = ToggleOptionsActivity.REQUEST;
                toggle.toggle();
                break;
            case 6:
                int requestCode7 = ToggleOptionsActivity.REQUEST;
                toggle.toggle();
                break;
            case 7:
                int requestCode8 = ToggleOptionsActivity.REQUEST;
                toggle.toggle();
                break;
            default:
                int requestCode9 = ToggleOptionsActivity.REQUEST;
                toggle.toggle();
                break;
        }
    }
}
