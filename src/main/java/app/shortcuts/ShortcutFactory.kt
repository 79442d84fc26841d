package app.shortcuts

import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.IconCompat
import standin.shortcuts.ShortcutSpec

/** A launcher shortcut that sends [action] to ActionLauncherActivity. */
object ShortcutFactory {
    @JvmStatic
    fun create(context: Context, id: String, shortLabel: Int, longLabel: Int, icon: Int, action: String): ShortcutSpec =
        ShortcutSpec(
            context,
            id,
            context.getString(shortLabel),
            context.getString(longLabel),
            arrayOf(Intent(action).setClassName(context, "at.solmerel.cydevex.lite.feature.entry.ActionLauncherActivity")),
            IconCompat.createWithResource(context, icon),
            null,
        )
}
