/*
 * Static factories each returning a new ProfilingTrigger.Builder for one fixed trigger type, 7 or
 * 8; being abstract, the class is not instantiated directly.
 */
package app.changelog;

import android.os.ProfilingTrigger;

public abstract class ProfilingTriggers {
	public static ProfilingTrigger.Builder createTriggerBuilder7() {
		return new ProfilingTrigger.Builder(7);
	}

	public static ProfilingTrigger.Builder createTriggerBuilder8() {
		return new ProfilingTrigger.Builder(8);
	}
}
