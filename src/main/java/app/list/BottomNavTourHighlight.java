/*
 * Value holder for one bottom navigation item id. Two instances are equal exactly when their ids
 * match, and hashCode and toString depend on that single field.
 */
package app.list;

public final class BottomNavTourHighlight {
    public final int itemId;

    public BottomNavTourHighlight(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BottomNavTourHighlight)) return false;
        BottomNavTourHighlight that = (BottomNavTourHighlight) other;
        return itemId == that.itemId;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so equal ids always give equal hashes.
        return Integer.hashCode(itemId);
    }

    @Override
    public String toString() {
        return "BottomNavTourHighlight(itemId=" + itemId + ")";
    }
}
