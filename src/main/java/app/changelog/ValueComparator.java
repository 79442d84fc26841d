/*
 * Orders AppUsageEntry objects by delegating to b_2.o: kind 0 passes the entries' item sort keys,
 * any other kind passes the items themselves; other object types throw ClassCastException.
 */
package app.changelog;

import o3.b_2;

import java.util.Comparator;

public final class ValueComparator implements Comparator {

	public final int kind;

	public ValueComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(Object first, Object second) {
		switch (this.kind) {
			case 0:
				return b_2.o(((AppUsageEntry) first).item.sortKey, ((AppUsageEntry) second).item.sortKey);
			default:
				return b_2.o(((AppUsageEntry) first).item, ((AppUsageEntry) second).item);
		}
	}
}
