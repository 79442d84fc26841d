/*
 * Forwards each advanced-protection state change, as its enabled flag, to the ListCallback given
 * at construction, without filtering or storing it.
 */
package app.changelog;

import android.security.advancedprotection.AdvancedProtectionManager;

import app.support.ListCallback;

public final class AdvancedProtectionListener implements AdvancedProtectionManager.Callback {

	public final ListCallback callback;

	public AdvancedProtectionListener(ListCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onAdvancedProtectionChanged(boolean enabled) {
		this.callback.invoke(enabled);
	}
}
