/*
 * Marker interface that adds no members to Play services API options.
 */
package app.provider;

import com.google.android.gms.common.api.Api;

public interface OptionsProvider extends Api.ApiOptions {
}
