// Stand-in for the Kotlin standard library's internal platform SDK-version lookup, which
// helpers.CydevexHelpers.addSuppressedCompat (kotlin's addSuppressed, merged in by R8) reads.
package platform

object SdkVersion {
    @JvmField
    val value: Int? = runCatching { android.os.Build.VERSION.SDK_INT }.getOrNull()
}
