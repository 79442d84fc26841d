/*
 * Reacts to accessibility touch-exploration changes by bringing a hidden view back: kind 0 works
 * with HideBottomViewOnScrollBehavior and slides the view up, any other kind uses
 * HideViewOnScrollBehavior and slides it in. Both act only when exploration turns on while the
 * view is scrolled away; the behavior cast throws if it does not match the kind.
 */
package ui.behavior;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

	public final int kind;

	public final CoordinatorLayout.Behavior behavior;
	public final View view;

	/**
	 * Arguments come in a different order from the fields: behavior and view first, kind last.
	 */
	public TouchExplorationListener(CoordinatorLayout.Behavior behavior, View view, int kind) {
		this.kind = kind;
		this.behavior = behavior;
		this.view = view;
	}

	@Override
	public final void onTouchExplorationStateChanged(boolean enabled) {
		switch (this.kind) {
			case 0:
				HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) this.behavior;
				// The view is acted on only when exploration turns on and the view is scrolled down; turning it off
				// changes nothing beyond getClass's null check.
				if (enabled) {
					if (hideBottomViewOnScrollBehavior.isScrolledDown()) {
						hideBottomViewOnScrollBehavior.slideUp(this.view);
						return;
					}
					return;
				}
				hideBottomViewOnScrollBehavior.getClass();
				return;
			// Any nonzero kind lands here; unlike kind 0, getClass runs before the state check,
			// whether exploration is on or off.
			default:
				HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) this.behavior;
				hideViewOnScrollBehavior.getClass();
				if (enabled && hideViewOnScrollBehavior.isScrolledOut()) {
					hideViewOnScrollBehavior.slideIn(this.view);
					return;
				}
				return;
		}
	}
}
