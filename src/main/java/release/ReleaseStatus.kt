package release

/** How the support report rates this build's release state. */
enum class ReleaseStatus { WARNING }
