/*
 * Handles clicks from settings dialogs, and mode decides what a click means. Mode 0 wipes the
 * app's data through ActivityManager first. If that reports false or throws, it clears
 * preferences, the statistics database, the cache and files by hand, then shows a toast and
 * reloads the screen. Any other mode treats which as a menu row. Rows 0 and 1 open local and cloud
 * backup action lists, whose sign-out row appears only for a signed-in user, and row 2 opens a
 * passphrase entry dialog.
 */
package app.handlers

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.account.AuthHelper
import app.adapter.IconListAdapter
import app.dialog.InputDialogShowListener
import ui.dialog2.DialogShowListener
import androidx.appcompat.app.AlertDialog
import at.solmerel.cydevex.lite.R
import app.statistics.UsageRepository
import theming.ThemeColors

class SettingsDialogClickListener(
    val host: PreferencesFragment,
    val mode: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val context = host.requireContext()
                // Let the OS wipe the app data; fall back to clearing it by hand
                val clearedByOs =
                    runCatching {
                        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                            .clearApplicationUserData()
                    }.getOrDefault(false)
                // When the OS call reports true, nothing else runs here. runCatching turns a
                // thrown exception into the same false as a refused request.
                if (!clearedByOs) {
                    // The outer runCatching swallows any failure in the manual wipe, so the toast
                    // and reload below still happen even if a deletion throws.
                    runCatching {
                        // Background sync is paused while its stores are cleared, and the finally
                        // block resumes it even when a step throws.
                        UsageRepository.pauseBackgroundSync(context)
                        try {
                            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                            // Each edit block applies asynchronously by default, so the clear is
                            // queued rather than written before the next step runs.
                            defaultPrefs.edit { clear() }

                            val settingsPrefs =
                                context.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                            settingsPrefs.edit { clear() }
                            val logsPrefs =
                                context.getSharedPreferences(
                                    "cydevex_activity_history_logs",
                                    Context.MODE_PRIVATE,
                                )
                            logsPrefs.edit { clear() }
                            context.deleteDatabase("cydevex_lite_statistics.db")
                            context.cacheDir.deleteRecursively()
                            // Deletes each child of filesDir but keeps the directory itself. A
                            // null listing skips this step.
                            context.filesDir.listFiles()?.forEach { it.deleteRecursively() }
                        } finally {
                            UsageRepository.resumeBackgroundSync(context)
                        }
                    }
                    Toast.makeText(
                        context,
                        host.getString(R.string.cache_cleared_fallback),
                        Toast.LENGTH_LONG,
                    ).show()
                    host.reloadScreen()
                }
            }

            else -> {
                // Indices other than 0, 1 and 2 do nothing.
                when (which) {
                    0 -> {
                        val context = host.requireContext()
                        // The user counts as signed in only when both an auth object and a current
                        // user are present.
                        val isSignedIn = AuthHelper.getAuth(context) != null &&
                            AuthHelper.currentUser(context) != null
                        // The reset row is index 1 when the sign-out row is present and index 0
                        // otherwise. isSignedIn is handed to DialogClickListener along with each
                        // click.
                        val items =
                            buildList {
                                if (isSignedIn) {
                                    add(
                                        IconActionItem(
                                            host.getString(R.string.backup_sign_out),
                                            R.drawable.ic_logout,
                                        ),
                                    )
                                }
                                add(
                                    IconActionItem(
                                        host.getString(R.string.preferences_backup_reset_metadata_action),
                                        R.drawable.ic_delete,
                                    ),
                                )
                            }

                        // Both backup lists are built the same way: IconListAdapter rows, a cancel
                        // button with no action, and a show listener set before show() so it fires
                        // on first display.
                        AlertDialog.Builder(context).apply {
                            setTitle(host.getString(R.string.preferences_backup_local_summary))
                            // This local list uses mode 1 of DialogClickListener, while the cloud
                            // list below uses mode 0 and a different show-listener number.
                            setAdapter(IconListAdapter(host.requireContext(), items), DialogClickListener(isSignedIn, host, 1))
                            setNegativeButton(host.getString(R.string.action_cancel), null)
                        }.create().apply {
                            setOnShowListener(DialogShowListener(this, 15))
                            show()
                        }
                    }

                    1 -> {
                        val context = host.requireContext()
                        val isSignedIn = AuthHelper.getAuth(context) != null &&
                            AuthHelper.currentUser(context) != null
                        val items =
                            buildList {
                                if (isSignedIn) {
                                    add(
                                        IconActionItem(
                                            host.getString(R.string.backup_sign_out),
                                            R.drawable.ic_logout,
                                        ),
                                    )
                                }
                                add(
                                    IconActionItem(
                                        host.getString(R.string.preferences_backup_reset_action),
                                        R.drawable.ic_delete,
                                    ),
                                )
                            }

                        AlertDialog.Builder(context).apply {
                            setTitle(host.getString(R.string.preferences_backup_cloud_summary))
                            setAdapter(IconListAdapter(host.requireContext(), items), DialogClickListener(isSignedIn, host, 0))
                            setNegativeButton(host.getString(R.string.action_cancel), null)
                        }.create().apply {
                            setOnShowListener(DialogShowListener(this, 12))
                            show()
                        }
                    }

                    2 -> {
                        val context = host.requireContext()
                        val input = EditText(context).apply {
                            hint = host.getString(R.string.backup_encryption_passphrase_hint)
                            // The password variation masks the typed passphrase.
                            inputType =
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            backgroundTintList = ThemeColors.getPrimaryTintList(context)
                        }
                        val inputContainer = FrameLayout(context)
                        // Converts 24 dp to pixels and truncates the result; for example, density
                        // 2.75 gives 66 px on the left and right.
                        val padding = (24 * inputContainer.resources.displayMetrics.density).toInt()
                        inputContainer.setPadding(padding, 0, padding, 0)
                        inputContainer.addView(
                            input,
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                            ),
                        )
                        AlertDialog.Builder(context).apply {
                            setTitle(host.getString(R.string.backup_set_passphrase_title))
                            setMessage(host.getString(R.string.backup_set_passphrase_message))
                            setView(inputContainer)
                            setNegativeButton(host.getString(R.string.action_cancel), null)
                            // The positive button gets no listener here, so on its own it only
                            // triggers the dialog's default dismissal. The input field, context
                            // and host go to InputDialogShowListener, which runs when the dialog
                            // is shown.
                            setPositiveButton(
                                host.getString(R.string.preferences_backup_set_passphrase_action),
                                null,
                            )
                        }.create().apply {
                            setOnShowListener(
                                InputDialogShowListener(
                                    this,
                                    input,
                                    context,
                                    host,
                                    2,
                                ),
                            )
                            show()
                        }
                    }
                }
            }
        }
    }
}
