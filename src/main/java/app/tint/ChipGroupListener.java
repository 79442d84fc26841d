/*
 * Hierarchy listener with two roles, chosen by constructor. In the activity role it tints each
 * newly added child through TintHelper and ignores removals. In the chip-group role it keeps the
 * group's CheckGroup in step with its Chip children. It registers each added chip by id, records a
 * checked chip and installs a Completer as its internal check-change listener. On removal it
 * undoes all three. In both directions it then passes the event on to any listener stored in the
 * listener field.
 */
package app.tint;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import selection.CheckGroup;

import loader.Completer;


import java.util.HashMap;
import java.util.HashSet;

public final class ChipGroupListener implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Holds the TintHelper in the activity role. In the chip-group role it is the next hierarchy
     * listener to chain to, and it stays null unless set after construction.
     */
    public Object listener;
    /**
     * The Activity or the ChipGroup, cast back according to mode.
     */
    public final KeyEvent.Callback owner;
    public final int mode;

    public ChipGroupListener(TintHelper helper, Activity activity) {
        this.mode = 0;
        this.listener = helper;
        this.owner = activity;
    }

    public ChipGroupListener(ChipGroup group) {
        mode = 1;
        this.owner = group;
    }

    private void ignoreChild(View parent, View child) {
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        int value = this.mode;
        switch(value) {
            case 0:
                // A null child is skipped, and tint errors are swallowed so a failure never leaves
                // this hierarchy callback.
                if (child != null) {
                    Object target = this.listener;
                    Activity activity = (Activity)this.owner;

                    try {
                        TintHelper helper = (TintHelper)target;
                        // Throws NullPointerException for a null helper, which the catch swallows.
                        helper.getClass();
                        TintHelper.tintActivityView(activity, child);
                    } catch (Throwable e) {
                    }
                }
                break;
            default:
                // Any mode other than 0 takes this chip-group path.
                ChipGroup group = (ChipGroup)this.owner;
                if (parent == group && child instanceof Chip) {
                    // Chips without an id get a generated one first, because the CheckGroup keys
                    // chips by id. Without it, every id-less chip would share NO_ID (-1) and
                    // overwrite the others in the map.
                    if (child.getId() == View.NO_ID) {
                        value = View.generateViewId();
                        child.setId(value);
                    }

                    Chip chip = (Chip)child;
                    CheckGroup checkGroup = CheckGroup.of(group);
                    HashMap checkables = (HashMap)checkGroup.checkables;
                    int id = chip.getId();
                    checkables.put(id, chip);
                    // A chip that is already checked when added is passed to check() at once, so
                    // its existing state reaches the group.
                    if (chip.isChecked()) {
                        checkGroup.check(chip);
                    }

                    // The Completer wraps this group and becomes the chip's internal check-change
                    // listener; removal sets that listener back to null.
                    Completer completer = new Completer(checkGroup);
                    chip.setInternalOnCheckedChangeListener(completer);
                }

                // Chaining runs for every added child, chip or not, and only after the group's own
                // bookkeeping.
                ViewGroup.OnHierarchyChangeListener next = (ViewGroup.OnHierarchyChangeListener)this.listener;
                if (next != null) {
                    next.onChildViewAdded(parent, child);
                }
                break;
        }

    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        int value = this.mode;
        switch(value) {
            case 0:
                // The activity role has nothing to undo when a view is removed.
                break;
            default:
                ChipGroup group = (ChipGroup)this.owner;
                if (parent == group && child instanceof Chip) {
                    Chip chip = (Chip)child;
                    CheckGroup checkGroup = CheckGroup.of(group);
                    checkGroup.getClass();
                    chip.setInternalOnCheckedChangeListener(null);
                    HashMap checkables = (HashMap)checkGroup.checkables;
                    int id = chip.getId();
                    Integer key = Integer.valueOf(id);
                    // Removal uses the chip's current id, so the id must not change while the chip
                    // is in the group, or these removals miss.
                    checkables.remove(key);
                    HashSet checkedIds = (HashSet)checkGroup.checkedIds;
                    id = chip.getId();
                    // The id also leaves the checked-id set, so a removed chip is no longer
                    // counted as checked.
                    checkedIds.remove(id);
                }

                // Removals are chained for every child, as additions are.
                ViewGroup.OnHierarchyChangeListener next = (ViewGroup.OnHierarchyChangeListener)this.listener;
                if (next != null) {
                    next.onChildViewRemoved(parent, child);
                }
        }

    }
}
