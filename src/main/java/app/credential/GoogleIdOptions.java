/*
 * Builds two parameter bundles for a Google ID credential request from a server client id and a
 * nonce. Both bundles get auto-select allowed and a type priority of 2000, and the credential type
 * set is left empty.
 */
package app.credential;

import android.os.Bundle;

import kotlin.collections.EmptySet;

import app.usage.NavigationUtils;

import java.util.Set;

public final class GoogleIdOptions {

    public final String serverClientId;
    public final String nonce;
    public final Bundle requestParams;
    public final Bundle secondaryParams;
    public final Set credentialTypes;

    public GoogleIdOptions(String serverClientId, String nonce) {
        Bundle requestBundle = NavigationUtils.createSignInBundle(serverClientId, nonce);
        Bundle secondaryBundle = NavigationUtils.createSignInBundle(serverClientId, nonce);
        requestParams = requestBundle;
        secondaryParams = secondaryBundle;
        credentialTypes = EmptySet.INSTANCE;
        // The request and secondary bundles receive identical entries, so a change to one of these
        // keys has to be made for both.
        requestParams.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", true);
        secondaryParams.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", true);
        requestParams.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", 2000);
        secondaryParams.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", 2000);
        this.serverClientId = serverClientId;
        this.nonce = nonce;
        // The empty-id check runs only after both bundles are built and filled, so an empty id
        // still throws but only at the end of construction.
        if (serverClientId.length() <= 0) {
            throw new IllegalArgumentException("serverClientId should not be empty");
        }
    }
}
