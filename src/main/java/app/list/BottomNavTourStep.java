/*
 * Immutable value for one step of the bottom navigation tour, pairing a navigation item id with
 * icon, title and description resource ids. Equality, hashing and the text form all cover the same
 * four fields.
 */
package app.list;

public final class BottomNavTourStep {
    public final int itemId;
    public final int iconRes;
    public final int titleRes;
    public final int descriptionRes;

    public BottomNavTourStep(int itemId, int iconRes, int titleRes, int descriptionRes) {
        this.itemId = itemId;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BottomNavTourStep)) return false;
        BottomNavTourStep that = (BottomNavTourStep) other;
        return itemId == that.itemId
            && iconRes == that.iconRes
            && titleRes == that.titleRes
            && descriptionRes == that.descriptionRes;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier scheme, so field order changes the hash. For fields 1, 2,
        // 3, 4 it computes 1, then 33, then 1026, and ends at 31810; int overflow wraps silently.
        int result = Integer.hashCode(itemId);
        result = 31 * result + Integer.hashCode(iconRes);
        result = 31 * result + Integer.hashCode(titleRes);
        result = 31 * result + Integer.hashCode(descriptionRes);
        return result;
    }

    @Override
    public String toString() {
        return "BottomNavTourStep(itemId=" + itemId
            + ", iconRes=" + iconRes
            + ", titleRes=" + titleRes
            + ", descriptionRes=" + descriptionRes
            + ")";
    }
}
