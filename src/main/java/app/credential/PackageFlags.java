/*
 * Static wrappers around newer Android APIs: typed PackageManager flag objects, a typed Parcelable
 * lookup, registering a back callback at overlay priority, and turning off the recents screenshot
 * for the blocker activity.
 */
package app.credential;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.window.OnBackInvokedDispatcher;

import at.solmerel.cydevex.lite.feature.blocker.BlockerActivity;

import back.BackCallback;

public abstract class PackageFlags {

    public static PackageManager.ApplicationInfoFlags getApplicationInfoFlags() {
        return PackageManager.ApplicationInfoFlags.of(0L);
    }

    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0L);
    }

    /**
     * MATCH_DEFAULT_ONLY limits intent resolution to activities that accept the DEFAULT category,
     * while getResolveInfoFlagsNone below applies no such limit.
     */
    public static PackageManager.ResolveInfoFlags getResolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Returns null when the key is absent or holds no Uri, and the result is typed Object, so
     * callers must cast it.
     */
    public static Object getProfilePictureUri(Bundle bundle) {
        return bundle.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", Uri.class);
    }

    /**
     * PRIORITY_OVERLAY puts this callback ahead of default-priority callbacks, so it receives back
     * events first.
     */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    /**
     * Stops the system from showing this activity's contents as a snapshot in the recents screen.
     */
    public static void disableRecentsScreenshot(BlockerActivity activity) {
        activity.setRecentsScreenshotEnabled(false);
    }

    public static PackageManager.ApplicationInfoFlags getApplicationInfoFlagsWithMeta() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }

    public static PackageManager.ResolveInfoFlags getResolveInfoFlagsNone() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }
}
