package at.solmerel.cydevex.lite.nfc

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.cydevex.mode.CydevexPrefs
import app.cydevex.mode.SwitchModeManager
import app.cydevex.mode.TagAction
import app.cydevex.util.CydevexHelpers
import app.support.AppViewHolder
import app.support.ButtonClickHandler
import app.support.CydevexUriParser
import app.support.DialogCancelFinisher
import app.support.GlobalCommand
import app.support.ProfileCommand
import app.support.StatsLambda
import at.solmerel.cydevex.lite.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Calendar

/**
 * Entry for a scanned tag or a `cydevex://` link: takes the URI (intent data or the tag's NDEF
 * message), parses it with CydevexUriParser and carries the command out. A paired read-only tag
 * without a URI runs its stored TagAction. Bare timed actions ask for the minutes.
 */
class NfcEntryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    @Suppress("DEPRECATION")
    private fun handleIntent(intent: Intent) {
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        val uid = tag?.id?.takeIf { it.isNotEmpty() }?.joinToString("") { "%02X".format(it) }?.let(CydevexPrefs::normalizeUid)
        val uri = intent.data ?: intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            ?.filterIsInstance<NdefMessage>()
            ?.flatMap { AppViewHolder(0).invoke(it) as List<*> }
            ?.firstNotNullOfOrNull { AppViewHolder(1).invoke(it) as Uri? }
        diag {
            putLong("nfc_diag_last_intent_at", System.currentTimeMillis())
            putString("nfc_diag_last_intent_action", intent.action.orEmpty())
            putString("nfc_diag_last_uid", uid.orEmpty())
            putString("nfc_diag_last_techs", tag?.techList?.joinToString(",").orEmpty())
            putString("nfc_diag_last_uri", uri?.toString().orEmpty())
            remove("nfc_diag_last_failure")
        }
        if (tag != null) CydevexPrefs.incrementNfcScanCount(this)

        val command = CydevexUriParser.parseUri(uri)
            ?: uid?.takeIf { it in CydevexPrefs.loadPairedUids(this) && CydevexPrefs.loadNfcTag(this, it).enabled }?.let {
                GlobalCommand(
                    when (CydevexPrefs.readOnlyActionFor(this, it)) {
                        TagAction.UNLOCK_ONLY -> "disable"
                        TagAction.LOCK_ONLY -> "enable"
                        else -> "toggle"
                    },
                )
            }
        when (command) {
            is GlobalCommand -> runAction(command.action, null, tag)
            is ProfileCommand -> runAction(command.action, command.profile, tag)
            null -> {
                diag { putString("nfc_diag_last_failure", if (uri == null) "no_uri" else "unparsed") }
                showError(getString(R.string.nfc_entry_unknown_tag))
                finish()
            }
        }
    }

    private fun runAction(rawAction: String, profile: String?, tag: Tag?) {
        val action = rawAction.lowercase()
        val timed = Regex("^(temp_enable|temp_disable|reentry)(\\d{1,4})?$").find(action)
        if (timed != null) {
            val name = timed.groupValues[1]
            val minutes = timed.groupValues[2].toLongOrNull()
            if (minutes == null) {
                askMinutes { ms -> runTimed(name, profile, ms, tag, "ask") }
            } else {
                runTimed(name, profile, minutes.coerceIn(1, 1440) * 60_000L, tag, "tag")
                finish()
            }
            return
        }
        if (!profile.isNullOrBlank()) CydevexHelpers.setCurrentProfile(this, profile)
        val enable = when (action) {
            "enable", "start", "on", "activate" -> true
            "disable", "stop", "off", "emergency_disable" -> false
            else -> !SwitchModeManager.computeEffectiveEnabled(this)
        }
        if (!enable && !checkTag(tag)) {
            finish()
            return
        }
        SwitchModeManager.setEnabled(this, enable, true)
        recordAction(action, profile, null, "tag")
        showMessage(getString(if (enable) R.string.nfc_status_enabled else R.string.nfc_status_disabled))
        finish()
    }

    private fun runTimed(name: String, profile: String?, durationMs: Long, tag: Tag?, mode: String) {
        if (name == "temp_enable") {
            SwitchModeManager.startTempEnable(this, durationMs, name, profile)
            if (!profile.isNullOrBlank()) CydevexHelpers.addProfile(this, profile)
            CydevexPrefs.incrementTempEnableCount(this)
            recordAction(name, profile, durationMs, mode)
            showMessage(
                if (profile.isNullOrBlank()) getString(R.string.nfc_temp_enable_applied, getString(R.string.app_name))
                else getString(R.string.nfc_temp_enable_profile_applied, profile),
            )
        } else if (checkTag(tag)) {
            SwitchModeManager.startTempDisable(this, durationMs)
            recordAction(name, profile, durationMs, mode)
            showMessage(getString(R.string.nfc_temp_off_applied, formatMinutes(durationMs)))
        }
    }

    /** Asks for 1..1440 minutes; the callback gets milliseconds. Cancelling finishes the screen. */
    private fun askMinutes(onDuration: (Long) -> Any?) {
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setHint(R.string.nfc_writer_custom_minutes_hint)
        }
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.nfc_writer_custom_minutes_label)
            .setView(input)
            .setPositiveButton(R.string.action_ok, null)
            .setNegativeButton(R.string.cancel, StatsLambda(this, 0))
            .setOnCancelListener(DialogCancelFinisher(this))
            .create()
        dialog.show()
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener(ButtonClickHandler(input, this, onDuration, dialog, 0))
    }

    /**
     * Whether this tag may pause or switch off protection: with "paired tags only" on, only a paired tag; and
     * not over the daily limit or within the cooldown of the temp-disable limits.
     */
    fun checkTag(tag: Tag?): Boolean {
        val defaults = PreferenceManager.getDefaultSharedPreferences(this)
        val uid = tag?.id?.takeIf { it.isNotEmpty() }?.joinToString("") { "%02X".format(it) }?.let(CydevexPrefs::normalizeUid)
        // A paired tag switched off in the paired-tags screen counts as not paired.
        if (defaults.getBoolean("enable_paired_uids", false) &&
            (uid == null || uid !in CydevexPrefs.loadPairedUids(this) || !CydevexPrefs.loadNfcTag(this, uid).enabled)
        ) {
            diag { putString("nfc_diag_last_failure", "not_paired") }
            showError(getString(R.string.nfc_entry_not_paired))
            return false
        }
        val prefs = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        val today = Calendar.getInstance().let { it.get(Calendar.YEAR) * 10000 + (it.get(Calendar.MONTH) + 1) * 100 + it.get(Calendar.DAY_OF_MONTH) }
        // The paired-tags editor keeps the limits under the tag's UID ("global" without one).
        val scope = uid?.ifBlank { null } ?: "global"
        val daily = defaults.getInt("nfc_td_cfg_daily_$scope", 0)
        val cooldownMin = defaults.getInt("nfc_td_cfg_cooldown_$scope", 0)
        val usedToday = prefs.getInt("nfc_td_used_$today", 0)
        val sinceLast = System.currentTimeMillis() - prefs.getLong("nfc_td_last_at", 0L)
        if ((daily > 0 && usedToday >= daily) || (cooldownMin > 0 && sinceLast < cooldownMin * 60_000L)) {
            diag { putString("nfc_diag_last_failure", "limit") }
            showError(getString(R.string.nfc_entry_limit_reached))
            return false
        }
        prefs.edit { putInt("nfc_td_used_$today", usedToday + 1).putLong("nfc_td_last_at", System.currentTimeMillis()) }
        return true
    }

    fun recordAction(action: String, profile: String?, durationMs: Long?, mode: String) {
        diag {
            putString("nfc_diag_last_resolved_action", action)
            putString("nfc_diag_last_resolved_profile", profile.orEmpty())
            putString("nfc_last_action", action)
            putString("nfc_last_profile", profile)
            putLong("nfc_last_duration_ms", durationMs ?: 0L)
            putLong("nfc_last_at", System.currentTimeMillis())
            putBoolean("nfc_last_resulting_enabled", SwitchModeManager.computeEffectiveEnabled(this@NfcEntryActivity))
        }
        logAction(this, action, durationMs, mode)
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun formatMinutes(ms: Long) = resources.getQuantityString(R.plurals.minutes_count, (ms / 60_000L).toInt(), (ms / 60_000L).toInt())

    private inline fun diag(block: android.content.SharedPreferences.Editor.() -> Unit) {
        getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit(commit = true, action = block)
    }

    companion object {
        @JvmStatic
        fun logAction(activity: NfcEntryActivity, action: String, durationMillis: Long? = null, mode: String? = null) {
            CydevexPrefs.appendLog(activity, "NFC", "action=$action durationMs=${durationMillis ?: 0} mode=${mode.orEmpty()}")
        }
    }
}
