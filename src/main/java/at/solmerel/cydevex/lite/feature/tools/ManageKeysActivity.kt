/*
 * Drives the key-management screen. Two buttons hand their clicks to ManageKeysClickListener with
 * codes 1 and 2, and a status line describes the latest NFC scan from ActionHistory.
 * updateButtonStates and updateStatusText are public and run in onCreate and again on every
 * resume. Neither keeps state in fields; each rereads stored history and preferences on each call,
 * so the screen follows changes made while it was away.
 */
package at.solmerel.cydevex.lite.feature.tools

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import history.ActionHistory
import app.cydevex.mode.SwitchModeManager
import app.cydevex.tasks.PreferenceNames
import theme.themeColor
import tools.ManageKeysClickListener
import ui.applyAccentTheme
import ui.setLightStatusBar
import app.cydevex.util.CydevexHelpers as SwitchlyHelpers
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class ManageKeysActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    private lateinit var toolbar: MaterialToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_keys)

        toolbar = findViewById(R.id.toolbar)
        window.setLightStatusBar(true)
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, null)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        toolbar.setBackgroundColor(this.themeColor())

        findViewById<View>(R.id.btnToggleUid).setOnClickListener(ManageKeysClickListener(this, 1))
        findViewById<View>(R.id.btnToggleSystemVisibility).setOnClickListener(ManageKeysClickListener(this, 2))

        updateButtonStates()
        updateStatusText()
    }

    override fun onResume() {
        super.onResume()
        updateButtonStates()
        updateStatusText()
    }

    fun updateStatusText() {
        // If the layout has no status view, the method returns without changing anything.
        val statusText = findViewById<TextView?>(R.id.tvTempStatus) ?: return
        val nfcHistory = ActionHistory.readNfcScanHistory(this)

        // With no recorded scan, the line shows the manual text dimmed to 0.68 alpha.
        if (nfcHistory == null) {
            statusText.text = getString(R.string.nfc_status_manual)
            statusText.alpha = 0.68f
            statusText.isVisible = true
            return
        }

        // Reset to full opacity because an earlier call may have dimmed the view.
        statusText.alpha = 1f

        // Root-locale lower-casing makes the checks case-insensitive. Exact words are tested
        // before prefixes, so "on" maps to enabled, "temp_enable_5m" to the temporary-enable text,
        // and any action starting with "reentry" to temporary disable.
        val action = nfcHistory.action.lowercase(Locale.ROOT)
        val actionLabel =
            when {
                action in setOf("enable", "start", "on", "activate") -> getString(R.string.nfc_status_enabled)
                action in setOf("disable", "stop", "off") -> getString(R.string.nfc_status_disabled)
                action.startsWith("temp_enable") -> getString(R.string.nfc_status_temp_enable)
                action.startsWith("temp_disable") || action.startsWith("reentry") -> getString(R.string.nfc_status_temp_disable)
                // A toggle with a non-blank profile uses the named text. Otherwise the label
                // follows resultingEnabled.
                action == "toggle" ->
                    if (!nfcHistory.profile.isNullOrBlank()) {
                        getString(R.string.nfc_status_toggle_named)
                    } else {
                        if (nfcHistory.resultingEnabled) {
                            getString(R.string.nfc_status_enabled)
                        } else {
                            getString(R.string.nfc_status_disabled)
                        }
                    }
                action == "emergency_disable" -> getString(R.string.nfc_status_emergency)
                else -> getString(R.string.nfc_status_unknown)
            }

        // Blank profile names are dropped, so the label is shown without a profile part.
        val profileName = nfcHistory.profile?.takeIf { !it.isBlank() }
        val base =
            if (profileName != null) {
                getString(R.string.nfc_status_with_profile, actionLabel, profileName)
            } else {
                actionLabel
            }

        val durationMs = nfcHistory.durationMs?.takeIf { it > 0L }
        val withDuration =
            if (durationMs != null) {
                // Rounds up to whole minutes: 61000 ms gives 2, and 1 ms gives 1.
                val minutes = ((durationMs + 59999L) / 60000L).coerceAtLeast(1L)
                getString(R.string.nfc_status_with_duration, base, minutes)
            } else {
                base
            }

        // Relative age of the last scan
        val now = System.currentTimeMillis()
        // A timestamp of zero or below leaves the time part empty.
        val atMillis = nfcHistory.timestamp
        val timeLabel =
            if (atMillis <= 0L) {
                ""
            } else {
                // A timestamp in the future gives age 0 and shows as just now.
                val age = (now - atMillis).coerceAtLeast(0L)
                when {
                    age < 60000L -> getString(R.string.time_just_now)
                    // Whole minutes are truncated, so 150000 ms shows 2 minutes, and 5400000 ms
                    // falls to the next branch as 1 hour.
                    age < 3600000L -> {
                        val minutes = (age / 60000L).coerceAtLeast(1L).toInt()
                        resources.getQuantityString(R.plurals.time_minutes_ago, minutes, minutes)
                    }
                    age < 86400000L -> {
                        val hours = (age / 3600000L).coerceAtLeast(1L).toInt()
                        resources.getQuantityString(R.plurals.time_hours_ago, hours, hours)
                    }
                    age < 172800000L -> getString(R.string.time_yesterday)
                    // Ages from 24 to 48 hours read as yesterday. From 48 hours up to a week the
                    // day count starts at 2, so 50 hours gives 2 days, and a week or more shows a
                    // medium-length date.
                    age < 604800000L -> {
                        val days = (age / 86400000L).coerceAtLeast(2L).toInt()
                        resources.getQuantityString(R.plurals.time_days_ago, days, days)
                    }
                    else -> DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(atMillis))
                }
            }

        statusText.text = getString(R.string.nfc_status_template, withDuration, timeLabel)
        statusText.visibility = View.VISIBLE
    }

    fun updateButtonStates() {
        // An active emergency bypass forces effective to false without asking SwitchModeManager.
        val emergencyBypassActive = SwitchlyHelpers.isEmergencyBypassActive(this)
        val effective = if (emergencyBypassActive) false else SwitchModeManager.instance.computeEffectiveEnabled(this)
        val btnToggleUid = findViewById<View>(R.id.btnToggleUid)
        // getFraction with base 1 reads the dimmed alpha as a plain fraction. Both buttons stay
        // enabled in every case and only their alpha changes, and the uid button is dimmed while
        // effective is true.
        btnToggleUid.alpha = if (effective) resources.getFraction(R.fraction.disabled_alpha, 1, 1) else 1.0f
        btnToggleUid.isEnabled = true

        val btnToggleVisibility = findViewById<View>(R.id.btnToggleSystemVisibility)
        // Dimmed while effective is true or while enable_paired_uids is unset or false. It is at
        // full opacity only when effective is false and the flag is true.
        btnToggleVisibility.alpha =
            if (effective ||
                !this@ManageKeysActivity
                    .getSharedPreferences(PreferenceNames.forContext(this), MODE_PRIVATE)
                    .getBoolean("enable_paired_uids", false)
            ) {
                resources.getFraction(R.fraction.disabled_alpha, 1, 1)
            } else {
                1.0f
            }
        btnToggleVisibility.isEnabled = true
    }
}
