package ui.behavior;

import android.view.View;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.BehaviorAccess;
import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissDragCallback extends ViewDragHelper.Callback {
	public final SwipeDismissBehavior swipeBehavior;
	public int activePointerId;
	public int initialLeft;

	public SwipeDismissDragCallback(SwipeDismissBehavior swipeDismissBehavior) {
		super();
		this.swipeBehavior = swipeDismissBehavior;
		// -1 means no pointer is captured, so tryCaptureView accepts any pointer.
		this.activePointerId = -1;
	}

	@Override
	public final int getViewHorizontalDragRange(View view) {
		return view.getWidth();
	}

	@Override
	public final void onViewCaptured(View view, int pointerId) {
		this.activePointerId = pointerId;
		this.initialLeft = view.getLeft();
		ViewParent parent = view.getParent();
		if (parent != null) {
			SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
			// The flag is true only while the parent is told to stop intercepting, then reset.
			BehaviorAccess.setRequestingDisallowInterceptTouchEvent(swipeDismissBehavior, true);
			parent.requestDisallowInterceptTouchEvent(true);
			BehaviorAccess.setRequestingDisallowInterceptTouchEvent(swipeDismissBehavior, false);
		}
	}

	@Override
	public final void onViewDragStateChanged(int state) {
		// The behavior's listener hears every drag-state change (a snackbar pauses its timeout
		// while dragged or settling and restores it when idle).
		SwipeDismissBehavior.OnDismissListener listener = this.swipeBehavior.getListener();
		if (listener != null) {
			listener.onDragStateChanged(state);
		}
	}

	@Override
	public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
		// Alpha fades linearly between the two thresholds, e.g. width 200, start 0.1, end 0.6: opaque up
		// to 20 px, 0.5 at 70 px, gone from 120 px.
		float fadeStart = ((float) view.getWidth()) * BehaviorAccess.alphaStartSwipeDistance(this.swipeBehavior);
		float fadeEnd = ((float) view.getWidth()) * BehaviorAccess.alphaEndSwipeDistance(this.swipeBehavior);
		float distance = (float) Math.abs(left - this.initialLeft);
		if (distance <= fadeStart) {
			view.setAlpha(1.0f);
		} else if (distance >= fadeEnd) {
			view.setAlpha(0.0f);
		} else {
			view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((distance - fadeStart) / (fadeEnd - fadeStart))), 1.0f));
		}
	}

	@Override
	public final void onViewReleased(View view, float xVelocity, float yVelocity) {
		boolean dismiss;
		int targetLeft;
		this.activePointerId = -1;
		int width = view.getWidth();
		SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
		// With velocity, any direction always dismisses, start-to-end dismisses toward the end side
		// (right in LTR), end-to-start toward the start side, others never.
		if (xVelocity != 0.0f) {
			boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
			int swipeDirection = BehaviorAccess.swipeDirection(swipeDismissBehavior);
			if (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
				dismiss = true;
			} else if (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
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
			} else if (swipeDirection != SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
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
		// While settling reports motion continues, DismissRunnable keeps stepping it; otherwise a
		// dismissal is reported at once.
		if (BehaviorAccess.viewDragHelper(swipeDismissBehavior).settleCapturedViewAt(targetLeft, view.getTop())) {
			view.postOnAnimation(new DismissRunnable(0, swipeDismissBehavior, view, dismiss));
		} else if (dismiss && swipeDismissBehavior.getListener() != null) {
			swipeDismissBehavior.getListener().onDismiss(view);
		}
	}

	@Override
	public final int clampViewPositionHorizontal(View view, int left, int dx) {
		int minLeft;
		int maxLeft;
		int width;
		boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
		int swipeDirection = BehaviorAccess.swipeDirection(swipeDismissBehavior);
		// Clamps left to a one-width range on the allowed side, e.g. initialLeft 0, width 200,
		// start-to-end in LTR gives 0..200.
		if (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
			if (rtl) {
				minLeft = this.initialLeft - view.getWidth();
				maxLeft = this.initialLeft;
			} else {
				minLeft = this.initialLeft;
				width = view.getWidth();
				maxLeft = width + minLeft;
			}
		} else if (swipeDirection != SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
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
	public final int clampViewPositionVertical(View view, int top, int dy) {
		return view.getTop();
	}

	@Override
	public final boolean tryCaptureView(View view, int pointerId) {
		int activePointer = this.activePointerId;
		return (activePointer == -1 || activePointer == pointerId) && this.swipeBehavior.canSwipeDismissView(view);
	}
}
