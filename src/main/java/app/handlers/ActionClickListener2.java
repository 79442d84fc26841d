/*
 * Click listener that runs its stored DeferredAction when the view is clicked; the mode picks a
 * switch branch, and every branch makes the same single invoke call.
 */
package app.handlers;

import android.view.View;

import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity;

import app.process.DeferredAction;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int mode;
    public final DeferredAction action;

    public ActionClickListener2(DeferredAction action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.action.invoke();
                break;
            default:
                this.action.invoke();
                break;
        }
    }
}
