package app.signing

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

/** The app's signing certificates and their SHA-1 fingerprints. */
object SignatureUtils {
    @Suppress("DEPRECATION")
    fun getSigningSignatures(context: Context): List<Signature> = runCatching {
        val pm = context.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo
                ?: return emptyList()
            (if (info.hasMultipleSigners()) info.apkContentsSigners else info.signingCertificateHistory)?.toList().orEmpty()
        } else {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures?.toList().orEmpty()
        }
    }.getOrDefault(emptyList())

    /** "AB:CD:…" of the certificate's SHA-1. */
    fun formatSha1Fingerprint(signature: Signature): String =
        MessageDigest.getInstance("SHA-1").digest(signature.toByteArray()).joinToString(":") { "%02X".format(it) }

    /** The fingerprint of the current signing certificate, or null when it can't be read. */
    fun getSignatureSha1(context: Context): String? = getSigningSignatures(context).lastOrNull()?.let { formatSha1Fingerprint(it) }
}
