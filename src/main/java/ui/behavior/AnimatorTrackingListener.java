package ui.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.core.view.InsetsAnimationAccess;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionAccess;

import com.google.android.material.behavior.BehaviorAccess;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class AnimatorTrackingListener extends AnimatorListenerAdapter {

	public final int kind;

	public final Object owner;

	public final Object target;

	public AnimatorTrackingListener(int kind, Object owner, Object target) {
		this.kind = kind;
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		// Kinds 0 and 1 clear the current animator and, if the view is still scrolled out, make a visible target INVISIBLE, which keeps
		// its layout space.
		switch (this.kind) {
			case 0:
				HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) this.owner;
				BehaviorAccess.clearCurrentAnimator(hideBottomViewOnScrollBehavior);
				if (hideBottomViewOnScrollBehavior.isScrolledDown()) {
					View view = (View) this.target;
					if (view.getVisibility() == View.VISIBLE) {
						view.setVisibility(View.INVISIBLE);
						return;
					}
					return;
				}
				return;
			case 1:
				HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) this.owner;
				BehaviorAccess.clearCurrentAnimator(hideViewOnScrollBehavior);
				if (hideViewOnScrollBehavior.isScrolledOut()) {
					View view2 = (View) this.target;
					if (view2.getVisibility() == View.VISIBLE) {
						view2.setVisibility(View.INVISIBLE);
						return;
					}
					return;
				}
				return;
			case 2:
				// Sets the fraction to 1.0f on the animation before dispatching its end with the target view.
				WindowInsetsAnimationCompat animation = (WindowInsetsAnimationCompat) this.owner;
				animation.setFraction(1.0f);
				InsetsAnimationAccess.dispatchOnEnd((View) this.target, animation);
				return;
			// Kind 3 pairs with onAnimationStart: an animator added to the transition's current
			// animators on start is removed from them and the target on end.
			default:
				((ArrayMap) this.target).remove(animator);
				TransitionAccess.currentAnimators((Transition) this.owner).remove(animator);
				return;
		}
	}

	/**
	 * Only kind 3 records the start; other kinds keep the adapter's empty default.
	 */
	@Override
	public void onAnimationStart(Animator animator) {
		switch (this.kind) {
			case 3:
				TransitionAccess.currentAnimators((Transition) this.owner).add(animator);
				return;
			default:
				super.onAnimationStart(animator);
				return;
		}
	}
}
