// Stand-ins for Firebase Crashlytics' settings (Crashlytics is not served): the settings, their feature flags and the JSON transform that app.menu.SharedHelper implements.
package retry

import org.json.JSONObject
import streams.TimeoutSpec
import time.Clock

class RetryOptions(@JvmField val collectReports: Boolean, @JvmField val collectAnrs: Boolean, @JvmField val collectBuildIds: Boolean)

class RetryPolicy(
    @JvmField val expiresAtMillis: Long,
    @JvmField val sessionData: TimeoutSpec,
    @JvmField val featureFlags: RetryOptions,
    @JvmField val onDemandUploadRatePerMinute: Double,
    @JvmField val onDemandBackoffBase: Double,
    @JvmField val onDemandBackoffStepDurationSeconds: Int,
)

interface RetryPolicyProvider {
    fun parseRetryPolicy(clock: Clock, json: JSONObject): RetryPolicy
}
