/*
 * One app in the list: package name, label, availability and risk info, plus lowercase copies for
 * matching.
 */
package app.applist

import app.changelog.RiskInfo
import java.util.Locale

data class AppEntry(
    val packageName: String,
    val label: String,
    val isAvailable: Boolean = true,
    val blockSafety: RiskInfo = RiskInfo()
) {
    /**
     * These body properties are computed once per instance in the default locale and are left out
     * of the generated equals and hashCode.
     */
    val lowerPackageName: String = packageName.lowercase(Locale.getDefault())
    val lowerLabel: String = label.lowercase(Locale.getDefault())
}
