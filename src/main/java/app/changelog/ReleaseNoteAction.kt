package app.changelog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.core.content.edit
import at.solmerel.cydevex.lite.feature.premium.PremiumInfoActivity

/** What's-new buttons: 0 and 1 mark this version's notes as seen, 2 shows them again next start, 3 opens premium. */
class ReleaseNoteAction(private val context: Context, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0, 1 -> ChangelogLoader.markSeen(context)
            2 -> context.getSharedPreferences(ChangelogLoader.PREFS, Context.MODE_PRIVATE).edit { remove(ChangelogLoader.KEY_SEEN) }
            else -> context.startActivity(Intent(context, PremiumInfoActivity::class.java))
        }
    }
}
