package ui.behavior;

import android.view.View;
import android.view.ViewParent;

import app.usage.a_2;

import com.google.android.material.behavior.SwipeDismissBehavior;

import h.n_2;

import i3.h_2;

public final class SwipeDismissDragCallback extends a_2 {
	public final SwipeDismissBehavior swipeBehavior;
	public int activePointerId;
	public int initialLeft;

	public SwipeDismissDragCallback(SwipeDismissBehavior swipeDismissBehavior) {
		super(17);
		this.swipeBehavior = swipeDismissBehavior;
		// -1 means no pointer is captured, so l0 accepts any pointer.
		this.activePointerId = -1;
	}

	@Override
	public final int M(View view) {
		return view.getWidth();
	}

	@Override
	public final void Y(View view, int pointerId) {
		this.activePointerId = pointerId;
		this.initialLeft = view.getLeft();
		ViewParent parent = view.getParent();
		if (parent != null) {
			SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
			// d is true only while the parent is told to stop intercepting, then reset.
			swipeDismissBehavior.d = true;
			parent.requestDisallowInterceptTouchEvent(true);
			swipeDismissBehavior.d = false;
		}
	}

	@Override
	public final void Z(int state) {
		n_2 listener = this.swipeBehavior.b;
		if (listener != null) {
			h_2 bar = (h_2) listener.b;
			// State 0 calls E with bar.v, states 1 and 2 call z; other states are ignored.
			if (state != 0) {
				if (state == 1 || state == 2) {
					B0.b_2.s().z(bar.v);
					return;
				}
				return;
			}
			B0.b_2.s().E(bar.v);
		}
	}

	@Override
	public final void a0(View view, int left, int top) {
		// Alpha fades linearly between the two thresholds, e.g. width 200, f 0.1, g 0.6: opaque up
		// to 20 px, 0.5 at 70 px, gone from 120 px.
		float width = ((float) view.getWidth()) * this.swipeBehavior.f;
		float width2 = ((float) view.getWidth()) * this.swipeBehavior.g;
		float abs = (float) Math.abs(left - this.initialLeft);
		if (abs <= width) {
			view.setAlpha(1.0f);
		} else if (abs >= width2) {
			view.setAlpha(0.0f);
		} else {
			view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((abs - width) / (width2 - width))), 1.0f));
		}
	}

	@Override
	public final void b0(View view, float xVelocity, float yVelocity) {
		boolean dismiss;
		int targetLeft;
		this.activePointerId = -1;
		int width = view.getWidth();
		SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
		// With velocity, direction 2 always dismisses, 0 dismisses toward the end side (right in
		// LTR), 1 toward the start side, others never.
		if (xVelocity != 0.0f) {
			boolean rtl = view.getLayoutDirection() == 1;
			int swipeDirection = swipeDismissBehavior.e;
			if (swipeDirection == 2) {
				dismiss = true;
			} else if (swipeDirection == 0) {
				if (rtl) {
					if (xVelocity < 0.0f) {
						dismiss = true;
					} else {
						dismiss = false;
					}
				} else if (xVelocity > 0.0f) {
					dismiss = true;
				} else {
					dismiss = false;
				}
			} else if (swipeDirection != 1) {
				dismiss = false;
			} else if (rtl) {
				if (xVelocity > 0.0f) {
					dismiss = true;
				} else {
					dismiss = false;
				}
			} else if (xVelocity < 0.0f) {
				dismiss = true;
			} else {
				dismiss = false;
			}
		} else {
			// Without velocity, the drag must reach half the width, e.g. 100 px for a 200 px view.
			if (Math.abs(view.getLeft() - this.initialLeft) >= Math.round(((float) view.getWidth()) * 0.5f)) {
				dismiss = true;
			} else {
				dismiss = false;
			}
		}
		// Negative velocity exits left; otherwise the view exits on the side it was dragged to, or
		// snaps back to initialLeft.
		if (dismiss) {
			if (xVelocity < 0.0f) {
				targetLeft = this.initialLeft - width;
			} else if (view.getLeft() >= this.initialLeft) {
				targetLeft = this.initialLeft + width;
			} else {
				targetLeft = this.initialLeft - width;
			}
		} else {
			targetLeft = this.initialLeft;
		}
		// While n reports motion continues, DismissRunnable keeps stepping it; otherwise a
		// dismissal is reported at once.
		if (swipeDismissBehavior.a.n(targetLeft, view.getTop())) {
			view.postOnAnimation(new DismissRunnable(0, swipeDismissBehavior, view, dismiss));
		} else if (dismiss && swipeDismissBehavior.b != null) {
			swipeDismissBehavior.b.h(view);
		}
	}

	@Override
	public final int j(View view, int left) {
		int minLeft;
		int maxLeft;
		int width;
		boolean rtl = view.getLayoutDirection() == 1;
		SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
		int swipeDirection = swipeDismissBehavior.e;
		// Clamps left to a one-width range on the allowed side, e.g. initialLeft 0, width 200,
		// direction 0 LTR gives 0..200.
		if (swipeDirection == 0) {
			if (rtl) {
				minLeft = this.initialLeft - view.getWidth();
				maxLeft = this.initialLeft;
			} else {
				minLeft = this.initialLeft;
				width = view.getWidth();
				maxLeft = width + minLeft;
			}
		} else if (swipeDirection != 1) {
			minLeft = this.initialLeft - view.getWidth();
			maxLeft = view.getWidth() + this.initialLeft;
		} else if (!rtl) {
			minLeft = this.initialLeft - view.getWidth();
			maxLeft = this.initialLeft;
		} else {
			minLeft = this.initialLeft;
			width = view.getWidth();
			maxLeft = width + minLeft;
		}
		return Math.min(Math.max(minLeft, left), maxLeft);
	}

	/**
	 * Returning the current top locks the view vertically.
	 */
	@Override
	public final int k(View view, int top) {
		return view.getTop();
	}

	@Override
	public final boolean l0(View view, int pointerId) {
		int activePointer = this.activePointerId;
		return (activePointer == -1 || activePointer == pointerId) && this.swipeBehavior.w(view);
	}
}
