/*
 * Supplies slide geometry for one of three sides chosen by kind: how far the view travels (its
 * measured size plus the margin on that side), an edge code, and an animator that translates it by
 * a given offset.
 */
package ui.behavior;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.google.android.material.behavior.BehaviorAccess;

public final class SlideMarginHelper extends BehaviorAccess.SlideDelegate {

	public final int kind;

	public SlideMarginHelper(int kind) {
		this.kind = kind;
	}

	@Override
	public final int size(View view, ViewGroup.MarginLayoutParams marginLayoutParams) {
		switch (this.kind) {
			case 0:
				// For example, height 56 and bottom margin 16 give 72.
				return view.getMeasuredHeight() + marginLayoutParams.bottomMargin;
			case 1:
				return view.getMeasuredWidth() + marginLayoutParams.leftMargin;
			default:
				return view.getMeasuredWidth() + marginLayoutParams.rightMargin;
		}
	}

	@Override
	public final int viewEdge() {
		switch (this.kind) {
			case 0:
				return 1;
			case 1:
				return 2;
			default:
				return 0;
		}
	}

	@Override
	public final ViewPropertyAnimator translationAnimator(View view, int offset) {
		switch (this.kind) {
			case 0:
				return view.animate().translationY((float) offset);
			case 1:
				// Negated so a positive offset moves the view toward the left, the side whose
				// margin kind 1 measures; the other kinds move along the positive axis.
				return view.animate().translationX((float) (-offset));
			default:
				return view.animate().translationX((float) offset);
		}
	}
}
