/*
 * Dialog click handler that either runs the fragment's action or applies a change, with the mode
 * choosing the flag passed to applyChange.
 */
package app.handlers;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final boolean confirm;
    public final PreferencesFragment controller;

    public DialogClickListener(boolean confirm, PreferencesFragment controller, int mode) {
        this.mode = mode;
        this.confirm = confirm;
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // Only which == 0 with confirm set runs performAction. Dialog buttons report
                // negative constants, so a button press calls applyChange(true) under mode 0 and
                // applyChange(false) under any other mode.
                if (this.confirm && i == 0) {
                    this.controller.performAction();
                } else {
                    this.controller.applyChange(true);
                }
                break;
            default:
                if (this.confirm && i == 0) {
                    this.controller.performAction();
                } else {
                    this.controller.applyChange(false);
                }
                break;
        }
    }
}
