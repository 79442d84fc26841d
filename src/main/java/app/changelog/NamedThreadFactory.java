/*
 * Creates daemon threads whose name is picked by the kind fixed at construction, so an executor
 * built with it gets labelled threads that do not keep the JVM alive.
 */
package app.changelog;

import at.solmerel.cydevex.lite.app.CydevexLiteApp;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
	public final int kind;

	public NamedThreadFactory(int kind) {
		this.kind = kind;
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		switch (this.kind) {
			case 0:
				Thread thread = new Thread(runnable, "CydevexLiteManagedPolicy");
				thread.setDaemon(true);
				return thread;
			case 1:
				// Reads the app's static field before the startup thread is created.
				int stable = CydevexLiteApp.stable;
				Thread thread2 = new Thread(runnable, "CydevexLiteStartup");
				thread2.setDaemon(true);
				return thread2;
			case 2:
				Thread thread3 = new Thread(runnable, "CydevexLiteStatsRoom");
				thread3.setDaemon(true);
				return thread3;
			case 3:
				Thread thread4 = new Thread(runnable, "CydevexLiteShortcuts");
				thread4.setDaemon(true);
				return thread4;
			// Any kind other than 0 to 3, negative values included, falls here and names the
			// thread CydevexLiteStatsArchive.
			default:
				Thread thread5 = new Thread(runnable, "CydevexLiteStatsArchive");
				thread5.setDaemon(true);
				return thread5;
		}
	}
}
