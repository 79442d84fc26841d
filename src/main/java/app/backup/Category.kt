/*
 * Each constant ties a stored key to a label and a summary string, and isPro marks premium
 * categories. fromKey maps a stored key back to its constant.
 */
package app.backup

import android.content.Context
import at.solmerel.cydevex.lite.R

/** The parts of the app's data that a backup can hold; [key] is what a backup stores. */
enum class Category(val key: String, private val labelRes: Int, private val summaryRes: Int, val isPro: Boolean = false) {
    /**
     * The key strings are what backups hold, so renaming one would stop fromKey from finding it in
     * existing backups.
     */
    APP_PREFERENCES("app_preferences", R.string.backup_category_app_preferences, R.string.backup_category_app_preferences_summary),
    CONTROL_SETTINGS("control_settings", R.string.backup_category_control_settings, R.string.backup_category_control_settings_summary),
    /**
     * The only category marked as premium.
     */
    STATISTICS("statistics", R.string.backup_category_statistics, R.string.backup_category_statistics_summary, isPro = true),
    NOTIFICATIONS("notifications", R.string.backup_category_notifications, R.string.backup_category_notifications_summary),
    NFC("nfc", R.string.backup_category_nfc, R.string.backup_category_nfc_summary),
    APP_RULES("app_rules", R.string.backup_category_app_rules, R.string.backup_category_app_rules_summary),
    PROFILES("profiles", R.string.backup_category_profiles, R.string.backup_category_profiles_summary);

    /**
     * Each call reads the string from the given context's resources.
     */
    fun label(context: Context): String = context.getString(labelRes)

    fun summary(context: Context): String = context.getString(summaryRes)

    companion object {
        @JvmStatic
        fun fromKey(key: String?): Category? = entries.firstOrNull { it.key == key?.trim() }
    }
}
