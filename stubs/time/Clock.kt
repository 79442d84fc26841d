// Stand-in for Firebase Crashlytics' current-time provider (Crashlytics is not served).
package time

fun interface Clock {
    fun getCurrentTimeMillis(): Long
}
