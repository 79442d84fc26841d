/*
 * Runnable whose work depends on kind: kind 0 drives a SwipeDismissBehavior's settling one frame
 * at a time on the target view, any other kind hands target and flag to the w0_2 owner's t.g. All
 * fields are final, so a re-posted instance keeps its owner, target and flag.
 */
package ui.behavior;

import O4.r0_2;
import O4.w0_2;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.BehaviorAccess;
import com.google.android.material.behavior.SwipeDismissBehavior;

public final class DismissRunnable implements Runnable {
	public final int kind;
	public final Object owner;
	public final Object target;
	public final boolean flag;

	public DismissRunnable(int kind, Object owner, Object target, boolean flag) {
		this.kind = kind;
		this.owner = owner;
		this.target = target;
		this.flag = flag;
	}

	@Override
	public final void run() {
		// Kind 0 re-posts itself each animation frame while continueSettling reports motion, then notifies the
		// listener only if flag is set and one exists.
		switch (this.kind) {
			case 0:
				ViewDragHelper dragHelper = BehaviorAccess.viewDragHelper((SwipeDismissBehavior) this.owner);
				// A null drag helper skips settling and goes straight to the flag check, so a
				// dismissal is still reported.
				if (dragHelper != null && dragHelper.continueSettling(true)) {
					((View) this.target).postOnAnimation(this);
					return;
				} else if (this.flag) {
					SwipeDismissBehavior.OnDismissListener listener = ((SwipeDismissBehavior) this.owner).getListener();
					if (listener != null) {
						listener.onDismiss((View) this.target);
						return;
					}
					return;
				} else {
					return;
				}
			// Every nonzero kind lands here; owner must be a w0_2 and target an r0_2, or the casts
			// throw.
			default:
				w0_2 host = (w0_2) this.owner;
				host.t.g((r0_2) this.target, this.flag);
				return;
		}
	}
}
