/*
 * Value object that pairs a title with an icon resource id. Two items are equal when both fields
 * match, and hashCode uses the same fields, so equal items hash alike.
 */
package app.handlers;


public final class IconActionItem {
    public final int iconRes;
    public final String title;

    public IconActionItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IconActionItem)) return false;
        IconActionItem that = (IconActionItem) other;
        return this.title.equals(that.title) && this.iconRes == that.iconRes;
    }

    @Override
    public final int hashCode() {
        // For title "A" (hash 65) and iconRes 5, this gives 5 + 65 * 31 = 2020.
        return Integer.hashCode(this.iconRes) + this.title.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "IconActionItem(title=" + this.title + ", iconRes=" + this.iconRes + ")";
    }
}
