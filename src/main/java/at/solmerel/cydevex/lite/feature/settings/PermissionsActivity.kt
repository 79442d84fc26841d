/*
 * Lists the access the app needs (accessibility, usage access, notification listener and
 * notifications) and shows each one as granted or missing. Each row button is wired to a
 * PermissionsClickListener action taken from ROWS. The state is checked in refreshPermissionState,
 * which runs when the notification permission request returns, when the re-check button is tapped,
 * and through a runnable posted on each resume. The helpers that open settings screens or show
 * info dialogs are public, so the click listeners can call back into this activity.
 */
package at.solmerel.cydevex.lite.feature.settings

import android.Manifest
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.handlers.PermissionsClickListener
import app.handlers.PermissionsRunnable
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import ui.applyAccentTheme

/** What the app needs from the system, whether it is granted, and a shortcut to each setting. */
class PermissionsActivity : AppCompatActivity() {
    lateinit var permissionStatusButton: Button
    lateinit var tvAutostartHint: TextView
    private lateinit var statusText: TextView

    /**
     * Registered as a property initialiser, so it exists before the activity starts. The granted
     * result is ignored and the status is simply read again.
     */
    val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        refreshPermissionState(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's navigation uses action 8, the same action as the Done row in ROWS.
        toolbar.setNavigationOnClickListener(PermissionsClickListener(this, 8))
        permissionStatusButton = findViewById(R.id.btnPermissionStatus)
        tvAutostartHint = findViewById(R.id.tvAutostartHint)
        statusText = findViewById(R.id.tvPermissionStatus)
        // Each pair is (action, view id), and the action number goes to PermissionsClickListener
        // unchanged.
        for ((action, id) in ROWS) findViewById<View>(id).setOnClickListener(PermissionsClickListener(this, action))
        permissionStatusButton.setOnClickListener { refreshPermissionState(true) }
    }

    override fun onResume() {
        super.onResume()
        // Settings screens opened from here report back when the user returns.
        window.decorView.post(PermissionsRunnable(this, 1))
    }

    /** Lists each permission as granted or missing; [animate] fades the re-check button in. */
    fun refreshPermissionState(animate: Boolean) {
        // Each entry is (label, granted). The status text gets one line per entry, in this order.
        val checks = listOf(
            R.string.perm_accessibility to hasAccessibility(),
            R.string.perm_usage to hasUsageAccess(),
            R.string.perm_listener to NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName),
            R.string.perm_notifications to NotificationManagerCompat.from(this).areNotificationsEnabled(),
        )
        statusText.text = checks.joinToString("\n") { (label, ok) ->
            getString(if (ok) R.string.perm_granted else R.string.perm_missing, getString(label))
        }
        // Posting runs the fade after the current layout pass. Without animation the button is
        // simply made fully opaque.
        if (animate) permissionStatusButton.post(PermissionsRunnable(this, 0)) else permissionStatusButton.alpha = 1f
    }

    private fun hasAccessibility(): Boolean {
        // The setting is a colon-separated list of package/class names, or null when none are
        // enabled. Null becomes an empty string, which splits into one empty entry that matches
        // nothing.
        val enabled = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).orEmpty()
        return enabled.split(':').any { it.startsWith("$packageName/") }
    }

    private fun hasUsageAccess(): Boolean {
        val ops = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_IGNORED both show as
        // missing.
        return ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED
    }

    /** Starts [intent]; false when no screen handles it. */
    fun tryStartActivity(intent: Intent): Boolean =
        try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }

    /** Without a listener settings screen: this app's details page, then the settings. */
    fun openNotificationListenerFallback() {
        // The details URI has the form package:<name>. If that screen also fails, the general
        // settings are opened, and that result is not checked.
        if (!tryStartActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))) {
            openSystemSettings()
        }
    }

    fun openSystemSettings() {
        tryStartActivity(Intent(Settings.ACTION_SETTINGS))
    }

    fun showInfoDialog(title: String, message: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.btn_ok, null)
            .show()
    }

    /** POST_NOTIFICATIONS request (API 33+), run by PostNotificationTask. */
    fun requestNotificationPermission() {
        // Below Android 13 there is no runtime notification permission, so only a re-check runs,
        // as it also does when the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            refreshPermissionState(true)
        }
    }

    companion object {
        /** PermissionsClickListener action of each row. */
        val ROWS = listOf(
            1 to R.id.btnPermAccessibility, 2 to R.id.btnPermUsage, 0 to R.id.btnPermListener,
            15 to R.id.btnPermNotifications, 4 to R.id.btnPermNfc, 3 to R.id.btnPermSystem,
            10 to R.id.btnInfoPrivateAccess, 12 to R.id.btnInfoReminder, 13 to R.id.btnInfoNfc,
            11 to R.id.btnInfoAbout, 14 to R.id.btnInfoPrivacy, 8 to R.id.btnPermDone,
        )
    }
}
