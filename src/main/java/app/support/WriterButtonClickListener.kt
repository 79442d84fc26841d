/*
 * Handles the NFC writer screen's buttons, picking the action from kind. Kinds 0 and 1 open NFC
 * settings, 2 opens blocking options, 3 shows the locked toast and then opens them, and any other
 * unmatched kind finishes the screen. Kind 4 resolves the shown action label to a writer action,
 * turns it and the stored default minutes into an action name, builds a URI with or without the
 * chosen profile, and launches the waiting screen through writeLauncher in write_uri mode.
 */
package app.support

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import android.preference.PreferenceManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity

class WriterButtonClickListener(
    private val activity: NfcWriterActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> {
                activity.openNfcSettings()
            }

            0 -> {
                activity.openNfcSettings()
            }

            2 -> {
                activity.openBlockingOptions()
            }

            3 -> {
                Toast
                    .makeText(activity, R.string.toast_nfc_writing_locked, Toast.LENGTH_SHORT)
                    .show()
                activity.openBlockingOptions()
            }

            4 -> {
                // A locked writer stops here, before any label is read or anything launched.
                if (activity.isNfcWritingLocked()) {
                    Toast
                        .makeText(activity, R.string.toast_nfc_writing_locked, Toast.LENGTH_SHORT)
                        .show()
                    activity.openBlockingOptions()
                    return
                }

                // Trimmed so stray spaces do not defeat the label match below.
                val shownAction = activity.ddAction.text?.toString()?.trim() ?: ""
                // The drop-down shows the action_* labels; each stands for one writer_action_* choice.
                val selectedAction = mapOf(
                    R.string.action_enable to R.string.writer_action_enable,
                    R.string.action_disable to R.string.writer_action_disable,
                    R.string.action_pause to R.string.writer_action_toggle,
                    R.string.action_temp_off to R.string.writer_action_temp_disable,
                    R.string.action_unlock to R.string.writer_action_temp_disable,
                    R.string.action_unlock_cydevex to R.string.writer_action_disable_profile,
                ).entries.firstOrNull { activity.getString(it.key) == shownAction }?.let { activity.getString(it.value) } ?: shownAction
                // A label with no map entry is used as is, so writer_action_* labels match
                // directly; the pause label becomes toggle, and the two unlock labels map to
                // temp_disable and disable_profile respectively. Pairing only needs the tag's UID,
                // so no URI is built and the waiting screen opens in read-only pair mode.
                val pairOnly = selectedAction == activity.getString(R.string.writer_action_pair_uid)
                if (pairOnly) {
                    val intent =
                        Intent(activity, NfcWriteWaitingActivity::class.java).apply {
                            putExtra("mode", "pair_uid_readonly")
                        }
                    activity.writeLauncher.launch(intent)
                    return
                }

                val selectedProfile = activity.ddProfile.text?.toString()?.trim() ?: ""
                val profileNone = activity.getString(R.string.writer_no_selection)
                val prefs =
                    activity.getSharedPreferences(
                        PreferenceManager.getDefaultSharedPreferencesName(activity),
                        Context.MODE_PRIVATE,
                    )
                // A missing preference counts as "10"; the value may also be "ask" or any other
                // string.
                val defaultMinutes = prefs.getString("pref_nfc_unlock_minutes", "10") ?: ""
                val shouldAsk = defaultMinutes == "ask"

                // Only these three actions take a duration; the others never read the minutes.
                val wantsDuration =
                    selectedAction == activity.getString(R.string.writer_action_temp_disable) ||
                        selectedAction == activity.getString(R.string.writer_action_temp_enable) ||
                        selectedAction == activity.getString(R.string.writer_action_disable_profile)

                // Minutes, or null when the action takes no
                // duration or the stored value is "ask" or not a number.
                val durationMinutes =
                    if (wantsDuration) {
                        defaultMinutes
                            .toIntOrNull()
                    } else {
                        null
                    }

                val actionName =
                    when {
                        selectedAction == activity.getString(R.string.writer_action_enable) -> "enable"

                        selectedAction == activity.getString(R.string.writer_action_disable) -> "disable"

                        selectedAction == activity.getString(R.string.writer_action_toggle) -> "toggle"

                        // With "ask" the name carries no duration, e.g. plain "temp_disable".
                        selectedAction == activity.getString(R.string.writer_action_temp_disable) && shouldAsk -> "temp_disable"

                        // A stored "30" gives withDuration(30, ...); a non-number falls back to
                        // 10, and "5000" is clamped to 1440.
                        selectedAction == activity.getString(R.string.writer_action_temp_disable) -> ActionNames.withDuration(
                            (durationMinutes ?: 10).coerceIn(1, 1440),
                            "temp_disable",
                        )

                        selectedAction == activity.getString(R.string.writer_action_temp_enable) && shouldAsk -> "temp_enable"

                        selectedAction == activity.getString(R.string.writer_action_temp_enable) -> ActionNames.withDuration(
                            (durationMinutes ?: 10).coerceIn(1, 1440),
                            "temp_enable",
                        )

                        // No "ask" case here: with "ask" the minutes are null, so this uses 10.
                        selectedAction == activity.getString(R.string.writer_action_disable_profile) -> ActionNames.withDuration(
                            (durationMinutes ?: 10).coerceIn(1, 1440),
                            "reentry",
                        )

                        else -> "toggle"
                    }

                // A blank profile or the no-selection label means no profile goes into the URI.
                val includeProfile = selectedProfile.isNotEmpty() && selectedProfile != profileNone
                // Warns only when a profile is chosen with a duration action; temp_disable and
                // disable_profile get the one-time wording, temp_enable the other.
                if (includeProfile && wantsDuration) {
                    android.widget.Toast.makeText(
                        activity,
                        if (selectedAction == activity.getString(R.string.writer_action_temp_disable) ||
                            selectedAction == activity.getString(R.string.writer_action_disable_profile)
                        ) {
                            R.string.toast_nfc_profile_one_time_duration
                        } else {
                            R.string.toast_nfc_profile_duration
                        },
                        android.widget.Toast.LENGTH_LONG,
                    ).show()
                }

                val uriToWrite =
                    if (includeProfile) {
                        CydevexUriParser.buildUri(actionName, selectedProfile)
                    } else {
                        CydevexUriParser.buildUri(actionName, profile = null)
                    }
                val intent =
                    Intent(activity, NfcWriteWaitingActivity::class.java).apply {
                        putExtra("mode", "write_uri")
                        putExtra("uri_to_write", uriToWrite)
                    }
                activity.writeLauncher.launch(intent)
            }

            else -> {
                // Any kind not matched above closes the writer screen.
                activity.finish()
            }
        }
    }
}
