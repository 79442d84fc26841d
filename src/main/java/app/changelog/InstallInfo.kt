package app.changelog

/** How this copy was installed and signed, for the support report. */
data class InstallInfo(
    val installSignatureSha1: String?,
    val installSignatureSha1Set: List<String>,
    val firstInstallTime: Long,
    val lastUpdateTime: Long,
    val wasUpdated: Boolean,
    val installerPackage: String?,
)
