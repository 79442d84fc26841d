/*
 * Deferred UI task with two behaviours, chosen by which constructor built it: tinting an activity
 * view through TintHelper, or recolouring a view from the theme accent with a text colour picked
 * for contrast. Both paths swallow every Throwable, so a failed tint leaves the view as it was and
 * nothing propagates to the thread that runs it.
 */
package app.tint;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import app.cydevex.util3.CydevexUtils;

import androidx.core.graphics.ColorUtils;

import theme.ThemeColorExtKt;

public final class ActivityViewRunnable implements Runnable {

    public final int mode;
    public final Activity activity;
    public final View view;

    /**
     * Argument order selects the behaviour: (Activity, View) builds the accent-recolour task, mode
     * 1.
     */
    public ActivityViewRunnable(Activity activity, View view) {
        this.mode = 1;
        this.activity = activity;
        this.view = view;
    }

    /**
     * (View, Activity) builds the plain TintHelper task, mode 0.
     */
    public ActivityViewRunnable(View view, Activity activity) {
        this.mode = 0;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void run() {
        View target = this.view;
        Activity host = this.activity;
        int value = this.mode;
        switch(value) {
            case 0:
                try {
                    TintHelper.tintActivityView(host, target);
                } catch (Throwable e) {
                }
                return;
            default:
                // Any failure, including in colour resolution, is swallowed.
                try {
                    int accent = ThemeColorExtKt.accentColor(host);
                    int color = host.getColor(2131099675);
                    int textColor = Color.BLACK;
                    // Luminance runs from 0 to 1. Pure white gives 1.0 and so black text, while a
                    // mid grey of 0x808080 gives about 0.22 and so white text.
                    double luminance = ColorUtils.calculateLuminance(accent);
                    // dark text on light colours, white text otherwise
                    if (luminance > 0.45D) {
                        textColor = Color.BLACK;
                    } else {
                        textColor = Color.WHITE;
                    }
                    // An alpha of 48 out of 255 gives the accent at roughly 19% opacity for the
                    // faded shade.
                    int faded = ColorUtils.setAlphaComponent(accent, 48);
                    CydevexUtils.recolorView(target, color, accent, faded, textColor);
                    return;
                } catch (Throwable e) {
                    return;
                }
        }
    }
}
