/*
 * Two-argument callback that takes a success flag and a message string and then tidies up a
 * dialog; the constructor used fixes the mode. On success, mode 0 refreshes the fragment, clears
 * its selection and dismisses the dialog, while mode 1 only dismisses it.
 */
package app.handlers;

import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class ConfirmCallback implements Function2 {
    public final int mode;
    public final Button button;
    public final PreferencesFragment controller;
    public final AlertDialog dialog;

    /**
     * The button-first overload selects mode 0; the overload with the fragment first selects mode
     * 1.
     */
    public ConfirmCallback(Button button, PreferencesFragment controller, AlertDialog dialog) {
        this.mode = 0;
        this.button = button;
        this.controller = controller;
        this.dialog = dialog;
    }

    public ConfirmCallback(PreferencesFragment controller, Button button, AlertDialog dialog) {
        this.mode = 1;
        this.controller = controller;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a Boolean, since a null throws when unboxed here. The second
        // must be a String or null.
        boolean success = ((Boolean) obj).booleanValue();
        String message = (String) obj2;
        switch (this.mode) {
            case 0:
                // Mode 0 re-enables the button on every result, success or not. Mode 1 does so
                // only when controller.isAdded() is true.
                if (this.button != null) {
                    this.button.setEnabled(true);
                }
                // The isAdded check guards the fragment calls, so a result that arrives after the
                // fragment is detached only re-enables the button.
                if (success && this.controller.isAdded()) {
                    this.controller.refreshPreferences();
                    this.controller.clearSelection();
                    this.dialog.dismiss();
                }
                break;
            default:
                if (this.controller.isAdded()) {
                    if (this.button != null) {
                        this.button.setEnabled(true);
                    }
                    if (success) {
                        this.dialog.dismiss();
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
