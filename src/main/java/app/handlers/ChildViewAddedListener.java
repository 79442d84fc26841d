/*
 * Hierarchy listener that passes each newly added child view, with the stored mode, to
 * PreferencesFragment.styleChildView; removed children are ignored.
 */
package app.handlers;

import android.view.View;
import android.view.ViewGroup;

public final class ChildViewAddedListener implements ViewGroup.OnHierarchyChangeListener {
    public final PreferencesFragment controller;
    public final int mode;

    public ChildViewAddedListener(PreferencesFragment controller, int mode) {
        this.controller = controller;
        this.mode = mode;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        // A null child is skipped instead of being passed to styleChildView.
        if (child != null) {
            PreferencesFragment.styleChildView(this.controller, this.mode, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
    }
}
