// Stand-in for Android 16's AdvancedProtectionManager (API 36; the build and Robolectric use SDK 35): the callback type only.
package android.security.advancedprotection;

public final class AdvancedProtectionManager {
    private AdvancedProtectionManager() {}

    public interface Callback {
        void onAdvancedProtectionChanged(boolean enabled);
    }
}
