/*
 * Click listener that flips a SwitchMaterial's checked state when clicked. The mode selects a
 * switch branch, but each of the nine branches makes the same toggle call, so the mode does not
 * change the outcome.
 */
package app.handlers;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class SwitchToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final SwitchMaterial toggle;

    public SwitchToggleClickListener(SwitchMaterial toggle, int mode) {
        this.mode = mode;
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View view) {
        // SwitchMaterial extends SwitchCompat, so the field is used through the wider type.
        // toggle() goes through setChecked, so any checked-change listener on the switch fires
        // just as it would for a tap.
        SwitchCompat toggle = this.toggle;
        switch (this.mode) {
            case 0:
                toggle.toggle();
                break;
            case 1:
                toggle.toggle();
                break;
            case 2:
                toggle.toggle();
                break;
            case 3:
                toggle.toggle();
                break;
            case 4:
                toggle.toggle();
                break;
            case 5:
                toggle.toggle();
                break;
            case 6:
                toggle.toggle();
                break;
            case 7:
                toggle.toggle();
                break;
            default:
                toggle.toggle();
                break;
        }
    }
}
