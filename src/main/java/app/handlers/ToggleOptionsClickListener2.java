/*
 * Click listener that flips a switch only when ToggleOptionsActivity.canToggle allows it for the
 * stored activity. The check is repeated on each click, so the answer can differ between clicks,
 * and all five mode branches run the same guarded toggle.
 */
package app.handlers;

import android.view.View;

import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ToggleOptionsClickListener2 implements View.OnClickListener {
    public final int mode;
    public final ToggleOptionsActivity activity;
    public final SwitchMaterial toggle;

    public ToggleOptionsClickListener2(ToggleOptionsActivity activity, SwitchMaterial toggle, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                // When canToggle returns false, the switch keeps its state and this listener does
                // nothing further.
                if (ToggleOptionsActivity.canToggle(this.activity)) {
                    // toggle() fires the switch's checked-change listener, as a tap would.
                    this.toggle.toggle();
                }
                break;
            case 1:
                if (ToggleOptionsActivity.canToggle(this.activity)) {
                    this.toggle.toggle();
                }
                break;
            case 2:
                if (ToggleOptionsActivity.canToggle(this.activity)) {
                    this.toggle.toggle();
                }
                break;
            case 3:
                if (ToggleOptionsActivity.canToggle(this.activity)) {
                    this.toggle.toggle();
                }
                break;
            default:
                if (ToggleOptionsActivity.canToggle(this.activity)) {
                    this.toggle.toggle();
                }
                break;
        }
    }
}
