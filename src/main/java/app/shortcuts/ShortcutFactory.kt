package app.shortcuts

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.graphics.drawable.IconCompat
import at.solmerel.cydevex.lite.feature.entry.ActionLauncherActivity

/** A launcher shortcut that sends [action] to ActionLauncherActivity. */
object ShortcutFactory {
    @JvmStatic
    fun create(context: Context, id: String, shortLabel: Int, longLabel: Int, icon: Int, action: String): ShortcutInfoCompat =
        ShortcutInfoCompat.Builder(context, id)
            .setShortLabel(context.getString(shortLabel))
            .setLongLabel(context.getString(longLabel))
            .setIcon(IconCompat.createWithResource(context, icon))
            .setIntent(Intent(context, ActionLauncherActivity::class.java).setAction(action))
            .build()
}
