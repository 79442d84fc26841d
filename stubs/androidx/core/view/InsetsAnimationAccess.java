// Reaches androidx.core's WindowInsetsAnimationCompat.Impl21.dispatchOnEnd (a private nested class),
// which the shrunk animator listener (ui/behavior/AnimatorTrackingListener kind 2) calls.
package androidx.core.view;

import android.view.View;
import java.lang.reflect.Method;

public final class InsetsAnimationAccess {
    private InsetsAnimationAccess() {}

    public static void dispatchOnEnd(View view, WindowInsetsAnimationCompat animation) {
        try {
            Method dispatch = Class.forName("androidx.core.view.WindowInsetsAnimationCompat$Impl21")
                    .getDeclaredMethod("dispatchOnEnd", View.class, WindowInsetsAnimationCompat.class);
            dispatch.setAccessible(true);
            dispatch.invoke(null, view, animation);
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside dispatchOnEnd arrives wrapped here, as
            // InvocationTargetException inside IllegalStateException, unlike a direct library
            // call.
            throw new IllegalStateException(e);
        }
    }
}
