package ui.behavior;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import D.c_2;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

	public final int kind;

	public final c_2 behavior;
	public final View view;

	public TouchExplorationListener(c_2 behavior, View view, int kind) {
		this.kind = kind;
		this.behavior = behavior;
		this.view = view;
	}

	@Override
	public final void onTouchExplorationStateChanged(boolean enabled) {
		// Kind 0 needs a HideBottomViewOnScrollBehavior and any other kind a
		// HideViewOnScrollBehavior; a mismatch throws ClassCastException.
		switch (this.kind) {
			case 0:
				HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) this.behavior;
				// The view is acted on only when exploration turns on and j is 1; turning it off
				// changes nothing beyond getClass's null check.
				if (enabled) {
					if (hideBottomViewOnScrollBehavior.j == 1) {
						hideBottomViewOnScrollBehavior.w(this.view);
						return;
					}
					return;
				}
				hideBottomViewOnScrollBehavior.getClass();
				return;
			default:
				HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) this.behavior;
				hideViewOnScrollBehavior.getClass();
				if (enabled && hideViewOnScrollBehavior.j == 1) {
					hideViewOnScrollBehavior.x(this.view);
					return;
				}
				return;
		}
	}
}
