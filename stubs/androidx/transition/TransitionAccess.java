// Reaches androidx.transition's package-private Transition.mCurrentAnimators, which the shrunk
// animator listener (ui/behavior/AnimatorTrackingListener kind 3) keeps up to date.
package androidx.transition;

import android.animation.Animator;
import java.util.ArrayList;

public final class TransitionAccess {
    private TransitionAccess() {}

    public static ArrayList<Animator> currentAnimators(Transition transition) {
        return transition.mCurrentAnimators;
    }
}
