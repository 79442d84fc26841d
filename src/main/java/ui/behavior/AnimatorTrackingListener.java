package ui.behavior;

import S.T_2;
import S.X_2;

import X0.m_2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

import t.e_2;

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
		// Kinds 0 and 1 clear k and, if j is still 1, make a visible target INVISIBLE, which keeps
		// its layout space.
		switch (this.kind) {
			case 0:
				HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) this.owner;
				hideBottomViewOnScrollBehavior.k = null;
				if (hideBottomViewOnScrollBehavior.j == 1) {
					View view = (View) this.target;
					if (view.getVisibility() == 0) {
						view.setVisibility(4);
						return;
					}
					return;
				}
				return;
			case 1:
				HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) this.owner;
				hideViewOnScrollBehavior.k = null;
				if (hideViewOnScrollBehavior.j == 1) {
					View view2 = (View) this.target;
					if (view2.getVisibility() == 0) {
						view2.setVisibility(4);
						return;
					}
					return;
				}
				return;
			case 2:
				// Sets a to 1.0f on the animation before handing it to T_2.f with the target view.
				X_2 animation = (X_2) this.owner;
				animation.a.e(1.0f);
				T_2.f((View) this.target, animation);
				return;
			// Kind 3 pairs with onAnimationStart: an animator added to s on start is removed from
			// s and the target on end.
			default:
				((e_2) this.target).remove(animator);
				((m_2) this.owner).s.remove(animator);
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
				((m_2) this.owner).s.add(animator);
				return;
			default:
				super.onAnimationStart(animator);
				return;
		}
	}
}
