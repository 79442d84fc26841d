package defaults

import android.content.Context
import android.content.res.ColorStateList
import app.backup.BackupSelection
import app.backup.Category
import theming.ThemeColors

/** Defaults of the settings dialogs. */
object AppDefaults {
    /** The accent as a tint for input fields. */
    @JvmStatic
    fun defaultTintList(context: Context): ColorStateList = ThemeColors.getPrimaryTintList(context)

    /** A backup of every category, when none was chosen. */
    @JvmStatic
    fun defaultSelection(context: Context): BackupSelection = BackupSelection(Category.values().toSet())
}
