/*
 * Immutable value holding two flags, compared field by field so instances with the same flags are
 * equal and hash alike.
 */
package app.changelog;

public final class SurfaceState {
	public final boolean scrollInDirection;
	public final boolean unitLineHeight;

	public SurfaceState(boolean scrollInDirection, boolean unitLineHeight) {
		this.scrollInDirection = scrollInDirection;
		this.unitLineHeight = unitLineHeight;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SurfaceState)) {
			return false;
		}
		SurfaceState other = (SurfaceState) obj;
		if (this.scrollInDirection != other.scrollInDirection) {
			return false;
		}
		return this.unitLineHeight == other.unitLineHeight;
	}

	@Override
	public final int hashCode() {
		// Weights scrollInDirection by 31, so field order matters: true,false gives 1231*31+1237 =
		// 39398, while false,true gives 1237*31+1231 = 39578.
		return Boolean.hashCode(this.unitLineHeight) + (Boolean.hashCode(this.scrollInDirection) * 31);
	}

	@Override
	public final String toString() {
		return "Surface(scrollInDirection=" + this.scrollInDirection + ", unitLineHeight=" + this.unitLineHeight + ")";
	}
}
