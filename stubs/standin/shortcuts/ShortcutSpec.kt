// Stand-in for the fields of androidx.core's ShortcutInfoCompat that its addDynamicShortcuts code
// (merged by R8 into app.profiles.util.CydevexUtils) reads and replaces; they are package-private.
package standin.shortcuts

import android.content.Context
import android.content.Intent
import android.os.PersistableBundle
import androidx.core.graphics.drawable.IconCompat

class ShortcutSpec(
    val context: Context,
    val id: String,
    val shortLabel: CharSequence,
    val longLabel: CharSequence?,
    val intents: Array<Intent>,
    var icon: IconCompat?,
    var extras: PersistableBundle?,
)
