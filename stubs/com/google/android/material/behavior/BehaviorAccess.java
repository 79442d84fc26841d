// Reaches the non-public state of Material's scroll and swipe behaviors that the shrunk copies of
// their listeners and callbacks (ui/behavior) read and write: package-private fields directly from
// the library's package, the two private ones by reflection. SlideDelegate opens the
// package-private HideViewOnScrollDelegate to ui/behavior/SlideMarginHelper.
package com.google.android.material.behavior;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import androidx.customview.widget.ViewDragHelper;
import java.lang.reflect.Field;

public final class BehaviorAccess {
    private BehaviorAccess() {}

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Clears currentAnimator of a HideBottomViewOnScrollBehavior or HideViewOnScrollBehavior. */
    public static void clearCurrentAnimator(Object behavior) {
        try {
            Class<?> owner = behavior instanceof HideBottomViewOnScrollBehavior
                    ? HideBottomViewOnScrollBehavior.class : HideViewOnScrollBehavior.class;
            field(owner, "currentAnimator").set(behavior, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setRequestingDisallowInterceptTouchEvent(SwipeDismissBehavior<?> behavior, boolean value) {
        try {
            field(SwipeDismissBehavior.class, "requestingDisallowInterceptTouchEvent").setBoolean(behavior, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ViewDragHelper viewDragHelper(SwipeDismissBehavior<?> behavior) {
        return behavior.viewDragHelper;
    }

    public static int swipeDirection(SwipeDismissBehavior<?> behavior) {
        return behavior.swipeDirection;
    }

    public static float alphaStartSwipeDistance(SwipeDismissBehavior<?> behavior) {
        return behavior.alphaStartSwipeDistance;
    }

    public static float alphaEndSwipeDistance(SwipeDismissBehavior<?> behavior) {
        return behavior.alphaEndSwipeDistance;
    }

    /**
     * HideViewOnScrollDelegate with its members opened: getViewEdge = viewEdge, getSize = size,
     * getViewTranslationAnimator = translationAnimator. The translation members follow the edge
     * viewEdge() names (0 right, 1 bottom, 2 left) as Material's own delegates do.
     */
    public abstract static class SlideDelegate extends HideViewOnScrollDelegate {
        public abstract int size(View view, ViewGroup.MarginLayoutParams marginLayoutParams);

        public abstract int viewEdge();

        public abstract ViewPropertyAnimator translationAnimator(View view, int offset);

        @Override
        int getViewEdge() {
            return viewEdge();
        }

        @Override
        <V extends View> int getSize(V child, ViewGroup.MarginLayoutParams paramsCompat) {
            return size(child, paramsCompat);
        }

        @Override
        <V extends View> void setAdditionalHiddenOffset(V child, int size, int additionalHiddenOffset) {
            setViewTranslation(child, size + additionalHiddenOffset);
        }

        @Override
        int getTargetTranslation() {
            return 0;
        }

        @Override
        <V extends View> void setViewTranslation(V child, int targetTranslation) {
            switch (viewEdge()) {
                case 1:
                    child.setTranslationY(targetTranslation);
                    return;
                case 2:
                    child.setTranslationX(-targetTranslation);
                    return;
                default:
                    child.setTranslationX(targetTranslation);
            }
        }

        @Override
        <V extends View> ViewPropertyAnimator getViewTranslationAnimator(V child, int targetTranslation) {
            return translationAnimator(child, targetTranslation);
        }
    }
}
