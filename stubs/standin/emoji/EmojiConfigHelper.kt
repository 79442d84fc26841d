// Stand-in for emoji2's internal DefaultEmojiCompatConfig helper, which reads a font provider's
// signing certificates for the emoji font request (merged by R8 into app.profiles.util.CydevexUtils).
package standin.emoji

import android.content.pm.PackageManager
import android.content.pm.Signature

object EmojiConfigHelper {
    @Suppress("DEPRECATION")
    fun getSigningSignatures(packageManager: PackageManager, packageName: String): Array<Signature> =
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: emptyArray()
}
