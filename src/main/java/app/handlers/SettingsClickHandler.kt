/*
 * Maps an integer action code, fixed when the handler is built, to what happens when a preference
 * on the settings fragment is tapped or when a document picker returns a Uri. Most codes open an
 * activity. Others build dialogs: account management, cloud sync, choice lists for language,
 * theme, accent and time format, and the emergency PIN and bypass flow. Choice lists read their
 * current value from default shared preferences, and some checks read the separate "cydevex_prefs"
 * file. As a result callback, action 0 exports a backup to the picked Uri using the fragment's
 * pending selection, and any other action imports from it.
 */
package app.handlers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.preference.Preference
import androidx.preference.PreferenceManager

import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.AdvancedModeActivity
import at.solmerel.cydevex.lite.feature.about.AppInfoActivity
import at.solmerel.cydevex.lite.feature.about.DeveloperInfoActivity
import at.solmerel.cydevex.lite.feature.about.DeviceInfoActivity
import at.solmerel.cydevex.lite.feature.about.OtherCydevexProductsActivity
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity
import at.solmerel.cydevex.lite.feature.faq.FaqActivity
import at.solmerel.cydevex.lite.feature.inbox.BlockedInboxActivity
import at.solmerel.cydevex.lite.feature.onboarding.OnboardingActivity
import at.solmerel.cydevex.lite.feature.profiles.ManageProfilesActivity
import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import at.solmerel.cydevex.lite.feature.support.SupportActivity
import at.solmerel.cydevex.lite.nfc.NfcWriterActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.auth.FirebaseAuth

import app.backup.BackupManager
import app.support.DialogClickHandler2
import app.support.ReceiverLambda
import common.ListPreferenceChoiceListener
import defaults.AppDefaults
import ui.dialog2.DialogOption
import ui.dialog2.DialogShowListener
import app.cydevex.mode.EmergencyPinStore
import app.cydevex.util.CydevexHelpers as EmergencyBypassManager
import app.cydevex.mode.SwitchModeManager
import app.cydevex.support.CydevexHelpers as SwitchlyHelpers
import theming.ThemeColors
import app.adapter.IconListAdapter

/**
 * Handles preference clicks and document results for [PreferencesFragment];
 * [action] selects which preference or result this instance serves.
 */
class SettingsClickHandler(
    private val fragment: PreferencesFragment,
    private val action: Int
) : Preference.OnPreferenceClickListener, ActivityResultCallback<Uri?> {

    /**
     * Every branch returns true, so each click counts as handled, including a failed launch, a
     * toast or a detached fragment. No branch falls back to the preference's default behaviour.
     */
    override fun onPreferenceClick(preference : Preference) : Boolean {
        // Branches are picked only by the constructor's action code, never by which preference was
        // tapped. The same preference can act differently depending on the code it was registered
        // with.
        when (action) {
            1 -> {
                fragment.startActivity(Intent(fragment.requireContext(), ToggleOptionsActivity::class.java))
                return true
            }
            2 -> {
                // Opens the same toggle screen as code 1, with an extra naming the section to
                // scroll to.
                fragment.startActivity(
                    Intent(fragment.requireContext(), ToggleOptionsActivity::class.java).apply {
                        if ("display".isNotBlank()) putExtra("extra_scroll_to_section", "display")
                    }
                )
                return true
            }
            3 -> {
                fragment.startActivity(Intent(fragment.requireContext(), BlockedInboxActivity::class.java))
                return true
            }
            4 -> {
                val ctx = fragment.requireContext()
                // If the service is missing, or the query throws, the app counts as not exempt
                // from battery optimizations. In that case the request prompt is tried first.
                val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager
                val isIgnoring = pm?.runCatching {
                    isIgnoringBatteryOptimizations(ctx.packageName)
                }?.getOrElse { false } ?: false

                // Fallback chain: first the per-app exemption request, then the system
                // optimization list, then this app's details page. Each step runs only if the
                // previous startActivity threw, for example because no activity handles that
                // intent.
                if (!isIgnoring) {
                    // Try to fire the direct one-tap optimization exception prompt
                    runCatching {
                        @SuppressLint("BatteryLife")
                        val req = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                        // The request and details intents target this app by a package: Uri built
                        // from its own package name.
                        req.data = "package:${ctx.packageName}".toUri()
                        fragment.startActivity(req)
                    }.getOrElse {
                        // Fallback to general battery optimization list if one-tap is not supported
                        runCatching {
                            // Second step when the direct request cannot be launched.
                            fragment.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                        }.getOrElse {
                            // Fallback to app details settings
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = "package:${ctx.packageName}".toUri()
                            fragment.startActivity(intent)
                        }
                    }
                } else {
                    // Already ignoring optimizations, show the general list
                    runCatching {
                        fragment.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                    }.getOrElse {
                        // Fallback to app details settings
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = "package:${ctx.packageName}".toUri()
                        fragment.startActivity(intent)
                    }
                }
                return true
            }
            5 -> {
                fragment.startActivity(Intent(fragment.requireContext(), SupportActivity::class.java))
                return true
            }
            6 -> {
                fragment.startActivity(Intent(fragment.requireContext(), AppInfoActivity::class.java))
                return true
            }
            7 -> {
                fragment.startActivity(Intent(fragment.requireContext(), DeviceInfoActivity::class.java))
                return true
            }
            8 -> {
                fragment.startActivity(Intent(fragment.requireContext(), DeveloperInfoActivity::class.java))
                return true
            }
            9 -> {
                fragment.startActivity(Intent(fragment.requireContext(), PrivacyReportActivity::class.java))
                return true
            }
            11 -> {
                val url = fragment.getString(R.string.url_privacy_policy)
                // The link opens in whatever app handles ACTION_VIEW for the Uri from the string
                // resource. If nothing can open it, startActivity throws and a toast is shown
                // instead of crashing.
                runCatching { fragment.startActivity(Intent(Intent.ACTION_VIEW, url.toUri())) }
                    .onFailure {
                        Toast.makeText(fragment.requireContext(), R.string.toast_could_not_open_link, Toast.LENGTH_SHORT).show()
                    }
                return true
            }
            12 -> {
                fragment.startActivity(Intent(fragment.requireContext(), OtherCydevexProductsActivity::class.java))
                return true
            }
            13 -> {
                fragment.startActivity(Intent(fragment.requireContext(), FaqActivity::class.java))
                return true
            }
            14 -> {
                val ctx = fragment.requireContext()
                // Both lookups sit in runCatching, so email is null in three cases: the auth
                // instance cannot be obtained, no user is signed in, or the user has no email. All
                // three lead to the signed-out menu.
                val user = runCatching { FirebaseAuth.getInstance() }.getOrNull()
                val email = runCatching { user?.currentUser?.email }.getOrNull()

                // A signed-in user gets three options: disconnect, change account, delete.
                // Otherwise there are six connect and sign-in options. The two menus pass
                // different codes to ContextClickListener, so a tapped row index only means
                // something together with the menu it came from.
                if (email != null) {
                    val allOptions = listOf(
                        IconActionItem(fragment.getString(R.string.option_account_disconnect), R.drawable.ic_dialog_unlink_account),
                        IconActionItem(fragment.getString(R.string.option_account_change), R.drawable.ic_dialog_change_account),
                        IconActionItem(fragment.getString(R.string.account_delete), R.drawable.ic_delete)
                    )
                    
                    val confirm = AlertDialog.Builder(ctx).apply {
                        setTitle(fragment.getString(R.string.dialog_account_manage_title))
                        // Rows come from IconListAdapter over the same list, so row order here
                        // matches the index the click listener gets.
                        setAdapter(IconListAdapter(fragment.requireContext(), allOptions), ContextClickListener(1, ctx, fragment))
                        setNegativeButton(fragment.getString(R.string.btn_cancel), null)
                    }.create()
                    confirm.setOnShowListener(DialogShowListener(confirm, 8))
                    confirm.show()
                } else {
                    val allOptions = listOf(
                        IconActionItem(fragment.getString(R.string.btn_connect_to_google), R.drawable.ic_dialog_connect),
                        IconActionItem(fragment.getString(R.string.option_stay_disconnected), R.drawable.ic_dialog_cloud_off),
                        IconActionItem(fragment.getString(R.string.option_change_default_account), R.drawable.ic_dialog_default_account),
                        IconActionItem(fragment.getString(R.string.option_email_sign_in), R.drawable.ic_message),
                        IconActionItem(fragment.getString(R.string.option_email_sign_up), R.drawable.ic_create),
                        IconActionItem(fragment.getString(R.string.option_reset_password), R.drawable.ic_key)
                    )
                    
                    val confirm = AlertDialog.Builder(ctx).apply {
                        setTitle(fragment.getString(R.string.dialog_account_manage_title))
                        setAdapter(IconListAdapter(fragment.requireContext(), allOptions), ContextClickListener(2, ctx, fragment))
                        setNegativeButton(fragment.getString(R.string.btn_cancel), null)
                    }.create()
                    confirm.setOnShowListener(DialogShowListener(confirm, 7))
                    confirm.show()
                }
                return true
            }
            15 -> {
                fragment.showDialogWithAction(
                    title = fragment.getString(R.string.app_lock_logout_title),
                    message = fragment.getString(R.string.app_lock_logout_confirm_desc),
                    positiveButtonText = fragment.getString(R.string.app_lock_logout_title),
                    listener = Action(fragment, 3)
                )
                return true
            }
            16 -> {
                fragment.showHelpDialog(ReceiverLambda(fragment, 24))
                return true
            }
            17 -> {
                fragment.showDialogWithAction(
                    title = fragment.getString(R.string.dialog_feedback_title),
                    message = fragment.getString(R.string.dialog_feedback_desc),
                    positiveButtonText = fragment.getString(R.string.dialog_feedback_title),
                    listener = Action(fragment, 2)
                )
                return true
            }
            18 -> {
                // If the fragment has no context, nothing is shown or fetched, but the click still
                // counts as handled.
                fragment.context?.let { ctx ->
                    val confirm = AlertDialog.Builder(ctx).apply {
                        setTitle(R.string.dialog_title_sync_progress)
                        setMessage(R.string.dialog_message_sync_progress)
                        // The progress dialog cannot be cancelled, so it stays up while the fetch
                        // runs. It is shown before fetchBackups starts and then handed to
                        // BackupFetchCallback together with the fragment.
                        setCancelable(false)
                    }.create()
                    confirm.setOnShowListener(DialogShowListener(confirm, 6))
                    confirm.show()
                    
                    // Backups are fetched with the numeric argument 10L, and results go to the
                    // callback rather than back to this handler.
                    BackupManager.fetchBackups(ctx, 10L, BackupFetchCallback(fragment, confirm, 0))
                }
                return true
            }
            19 -> {
                val ctx = fragment.requireContext()
                val builder = MaterialAlertDialogBuilder(ctx)
                builder.setTitle(fragment.getString(R.string.sync_flow_title))
                builder.setMessage(fragment.getString(R.string.sync_flow_description))
                // "Create" makes a cloud backup of the chosen categories; "Options" opens the backup menu.
                builder.setPositiveButton(fragment.getString(R.string.sync_flow_create)) { _, _ ->
                    fragment.showHelpDialog { fragment.createCloudBackup(it, preference) }
                }
                builder.setNeutralButton(fragment.getString(R.string.sync_flow_options)) { _, _ -> fragment.showBackupOptions() }
                builder.setNegativeButton(fragment.getString(R.string.btn_cancel), null)
                // show() returns the dialog it just displayed, and that dialog is passed on to
                // have its buttons styled.
                SwitchlyHelpers.styleDialogButtons(builder.show())
                return true
            }
            20 -> {
                // The boolean extra asks the onboarding screen to run even if it has run before.
                fragment.startActivity(Intent(fragment.requireContext(), OnboardingActivity::class.java).putExtra("extra_force_onboarding", true))
                return true
            }
            21 -> {
                val prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                val pref = fragment.findPreference<Preference>("pref_language")
                // An absent or null stored value is read as "system".
                val currentValue = prefs.getString("pref_language", "system") ?: "system"
                val entries = fragment.resources.getStringArray(R.array.pref_language_entries)
                val values = fragment.resources.getStringArray(R.array.pref_language_values)
                // A stored code missing from the values array gives indexOf -1, which
                // coerceAtLeast turns into 0. The first entry is then checked.
                val currentIndex = values.indexOf(currentValue).coerceAtLeast(0)
                val descriptions = arrayOf(
                    fragment.getString(R.string.language_desc_auto),
                    fragment.getString(R.string.language_desc_en),
                    fragment.getString(R.string.language_desc_de)
                )
                // Descriptions are cut to the number of entries. copyOf resizes the icon array to
                // the same count, trimming extra icons or padding missing ones with null. With two
                // entries, only the AUTO and EN icons and the first two descriptions are used.
                fragment.showChoiceDialog(fragment.getString(R.string.language_title), entries = entries, descriptions = descriptions.take(entries.size).toTypedArray(),
                    checkedIndex = currentIndex, icons = arrayOf(fragment.textIcon("AUTO"), fragment.textIcon("EN"), fragment.textIcon("DE")).copyOf(entries.size),
                    onItemClick = ListPreferenceChoiceListener(values, prefs, fragment, pref, 1))
                return true
            }
            22 -> {
                val prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                val currentValue = prefs.getString("pref_theme_mode", "system") ?: "system"
                val entries = arrayOf(fragment.getString(R.string.theme_option_system), fragment.getString(R.string.theme_option_light), fragment.getString(R.string.theme_option_dark))
                val values = arrayOf("system", "light", "dark")
                // Same fallback as the language list: an unknown stored theme code selects index
                // 0, "system".
                val currentIndex = values.indexOf(currentValue).takeIf { it >= 0 } ?: 0
                val descriptions = arrayOf(
                    fragment.getString(R.string.theme_desc_system),
                    fragment.getString(R.string.theme_desc_light),
                    fragment.getString(R.string.theme_desc_dark)
                )
                // The entries, descriptions, values and icons are all fixed three-element arrays
                // in the same order, so index i means the same option in each.
                fragment.showChoiceDialog(fragment.getString(R.string.theme_title), entries = entries, descriptions = descriptions,
                    checkedIndex = currentIndex, iconRes = arrayOf(R.drawable.ic_nfc_up, R.drawable.ic_theme_switch, R.drawable.ic_theme_dark),
                    onItemClick = PrefChoiceListener(values, prefs, fragment))
                return true
            }
            23 -> {
                val ctx = fragment.requireContext()
                val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
                // The premium flag is read from the "cydevex_prefs" file, not from the default
                // preferences that hold the accent.
                val isPremium = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("premium_from_play", false)
                // Accent defaults to "default" when unset.
                val currentValue = prefs.getString("pref_accent", "default") ?: "default"
                val baseLabels = fragment.resources.getStringArray(R.array.pref_accent_entries)
                val baseValues = fragment.resources.getStringArray(R.array.pref_accent_values)
                // Without premium, at most the first five presets are offered, fewer if either
                // resource array is shorter. With 8 labels and 8 values, a free user sees 5 rows.
                // A premium user sees all 8 plus a ninth "custom" row.
                val allocate = minOf(5, minOf(baseLabels.size, baseValues.size))
                val labels = if (isPremium) baseLabels + fragment.getString(R.string.dialog_accent_custom) else baseLabels.copyOfRange(0, allocate)
                // Labels and values are built the same way so their indices stay aligned. Only
                // premium adds the "custom" value.
                val values = if (isPremium) baseValues + "custom" else baseValues.copyOfRange(0, allocate)
                // A stored accent not offered here, such as "custom" after premium is lost or a
                // preset beyond the first five, selects index 0.
                val currentIndex = values.indexOf(currentValue).takeIf { it >= 0 } ?: 0
                // Only the "custom" row gets its own description. Every preset row shares one.
                val descriptions = Array(values.size) { i -> if (values[i] == "custom") fragment.getString(R.string.accent_desc_custom) else fragment.getString(R.string.accent_desc_preset) }
                val accentTitle = fragment.getString(R.string.accent_color_title)
                val accentHint = fragment.getString(R.string.accent_color_description)
                // Builds one circular swatch per value, in value order, so icons line up with
                // labels.
                val swatches = Array<Drawable>(values.size) { i ->
                    val accentPrefs = PreferenceManager.getDefaultSharedPreferences(ctx)
                    val color = when (values[i]) {
                        "custom" -> runCatching {
                            // The custom color is a stored color string parsed with
                            // Color.parseColor. If it cannot be parsed, the swatch falls back to
                            // the green accent, the same color used for "default" and any unknown
                            // code.
                            Color.parseColor(accentPrefs.getString("pref_accent_custom", "#2E8B57") ?: "#2E8B57")
                        }.getOrDefault(ctx.getColor(R.color.accent_green))
                        "orange" -> ctx.getColor(R.color.accent_orange)
                        "purple" -> ctx.getColor(R.color.accent_purple)
                        "red" -> ctx.getColor(R.color.accent_red)
                        "blue" -> ctx.getColor(R.color.accent_blue)
                        "gray" -> ctx.getColor(R.color.accent_gray)
                        "pink" -> ctx.getColor(R.color.accent_pink)
                        "teal" -> ctx.getColor(R.color.accent_teal)
                        "amber" -> ctx.getColor(R.color.accent_amber)
                        else -> ctx.getColor(R.color.accent_green)
                    }
                    // Outline color from the theme, or a translucent black if the attribute is missing
                    val strokeColor = ThemeColors.getThemeColor(fragment.requireContext(), R.attr.colorOutline).takeIf { it != 0 } ?: 0x33000000
                    // Each swatch is an oval filled with the accent, with a 2dp outline, sized
                    // 28dp by 28dp.
                    GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(color)
                        setStroke(fragment.dpToPx(2), strokeColor)
                        setSize(fragment.dpToPx(28), fragment.dpToPx(28))
                    }
                }
                // This call passes title, hint, labels, descriptions and selected index
                // positionally, with drawables instead of resource ids for icons.
                fragment.showChoiceDialog(accentTitle, accentHint, labels, descriptions, currentIndex, icons = swatches,
                    onItemClick = PrefChoiceListener(values, fragment, prefs))
                return true
            }
            24 -> {
                val prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                // Unset or null time format reads as "system". Unknown stored values select index
                // 0 below.
                val currentValue = prefs.getString("pref_time_format", "system") ?: "system"
                val labels = arrayOf(fragment.getString(R.string.time_format_option_system), fragment.getString(R.string.time_format_option_24h), fragment.getString(R.string.time_format_option_12h))
                val descriptions = arrayOf(fragment.getString(R.string.time_format_option_system_desc), fragment.getString(R.string.time_format_option_24h_desc), fragment.getString(R.string.time_format_option_12h_desc))
                val values = arrayOf("system", "24h", "12h")
                val currentIndex = values.indexOf(currentValue).takeIf { it >= 0 } ?: 0
                fragment.showChoiceDialog(fragment.getString(R.string.time_format_title), entries = labels, descriptions = descriptions,
                    checkedIndex = currentIndex, icons = arrayOf(fragment.textIcon("AUTO"), fragment.textIcon("24"), fragment.textIcon("12")),
                    onItemClick = PrefChoiceListener(prefs, fragment, values))
                return true
            }
            25 -> {
                fragment.startActivity(Intent(fragment.requireContext(), NfcWriterActivity::class.java))
                return true
            }
            26 -> {
                val ctx = fragment.requireContext()
                // Profile management is blocked only while switch mode is running and either an
                // NFC tag is required or the "cydevex_prefs" flag is false (it defaults to true).
                // For example, running with no tag and the flag true opens profiles. Running with
                // a tag required shows the paused toast.
                val isRunning = SwitchModeManager.isSwitchEnabled(ctx)
                val hasNfcTag = SwitchModeManager.isNfcRequired(ctx)
                val restrictionEnabled = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).getBoolean("feature_access_profile_switching_while_enabled", true)

                if (isRunning && (hasNfcTag || !restrictionEnabled)) {
                    android.widget.Toast.makeText(ctx, R.string.toast_feature_paused_nfc, android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    fragment.startActivity(Intent(ctx, ManageProfilesActivity::class.java))
                }
                return true
            }
            27 -> {
                val ctx = fragment.requireContext()
                val prefs = ctx.getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                // This PIN comes from the "cydevex_prefs" file, while the check below asks
                // EmergencyPinStore. The two reads decide different branches.
                val storedPin = prefs.getString("pref_emergency_pin", null)
                
                // With no PIN from EmergencyPinStore, the user only gets a dialog whose positive
                // button leads toward app lock settings. No bypass state is checked.
                if (EmergencyPinStore.getPin(ctx).isNullOrBlank()) {
                    val confirm = AlertDialog.Builder(ctx).apply {
                        setTitle(fragment.getString(R.string.emergency_pin_not_set_title))
                        setMessage(fragment.getString(R.string.emergency_pin_not_set_message))
                        setNegativeButton(fragment.getString(R.string.btn_cancel), null)
                        setPositiveButton(fragment.getString(R.string.btn_go_to_app_lock), ContextClickListener(0, ctx, fragment))
                    }.create()
                    confirm.setOnShowListener(DialogShowListener(confirm, 5))
                    confirm.show()
                } else {
                    val isEmergencyActive = EmergencyBypassManager.isEmergencyBypassActive(ctx)
                    val isPaused = EmergencyBypassManager.isEmergencyBypassPaused(ctx)
                    
                    // Idle bypass, meaning neither active nor paused: at most one use per day is
                    // allowed. A use today shows a toast. Otherwise the user is asked to set or
                    // enter a PIN, depending on whether the stored preference holds one.
                    if (!isEmergencyActive && !isPaused) {
                        if (EmergencyBypassManager.isEmergencyUsedToday(ctx)) {
                            android.widget.Toast.makeText(ctx, R.string.toast_emergency_used_today, android.widget.Toast.LENGTH_SHORT).show()
                        } else if (storedPin.isNullOrEmpty()) {
                            val listener = Action(fragment, 0)
                            val input = android.widget.EditText(fragment.requireContext()).apply {
                                // Number-only input shown as a password, so digits are masked.
                                inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
                                hint = fragment.getString(R.string.emergency_pin_set_hint)
                                setBackgroundTintList(AppDefaults.defaultTintList(fragment.requireContext()))
                            }
                            val frame = FrameLayout(fragment.requireContext()).apply {
                                // 24dp of horizontal padding converted to pixels. At density 2.75,
                                // 24 × 2.75 = 66 px, and toInt truncates any fraction.
                                val padding = (24 * resources.displayMetrics.density).toInt()
                                setPadding(padding, 0, padding, 0)
                                addView(input, FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                                ))
                            }
                            
                            val confirm = AlertDialog.Builder(fragment.requireContext()).apply {
                                setTitle(fragment.getString(R.string.emergency_pin_set_title))
                                setMessage(fragment.getString(R.string.emergency_pin_set_message))
                                setView(frame)
                                // Saving a new PIN goes through ActionClickListener, which gets
                                // the input field, a context, the fragment and the Action built
                                // with code 0.
                                setPositiveButton(fragment.getString(R.string.btn_save), ActionClickListener(input, fragment.requireContext(), fragment, listener, 0))
                                setNegativeButton(fragment.getString(R.string.btn_cancel), null)
                            }.create()
                            confirm.setOnShowListener(DialogShowListener(confirm, 14))
                            confirm.show()
                        } else {
                            // Code 1 goes to the Action for the path where a PIN already exists.
                            val listener = Action(fragment, 1)
                            val input = android.widget.EditText(fragment.requireContext()).apply {
                                inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
                                hint = fragment.getString(R.string.emergency_pin_enter_hint)
                                setBackgroundTintList(AppDefaults.defaultTintList(fragment.requireContext()))
                            }
                            val frame = FrameLayout(fragment.requireContext()).apply {
                                val padding = (24 * resources.displayMetrics.density).toInt()
                                setPadding(padding, 0, padding, 0)
                                addView(input, FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                                ))
                            }
                            
                            val confirm = AlertDialog.Builder(fragment.requireContext()).apply {
                                setTitle(fragment.getString(R.string.emergency_pin_set_title))
                                setMessage(fragment.getString(R.string.emergency_pin_set_message))
                                setView(frame)
                                setPositiveButton(
                                    fragment.getString(R.string.btn_save),
                                    DialogClickHandler2(input, storedPin, listener, fragment.requireContext(), fragment, 1)
                                )
                                setNegativeButton(fragment.getString(R.string.btn_cancel), null)
                            }.create()
                            confirm.setOnShowListener(DialogShowListener(confirm, 9))
                            confirm.show()
                        }
                    } else {
                        // The bypass is active or paused here. State and remaining minutes are
                        // read again to build the options title.
                        val ctx = fragment.requireContext()
                        val active = EmergencyBypassManager.isEmergencyBypassActive(ctx)
                        val paused = EmergencyBypassManager.isEmergencyBypassPaused(ctx)
                        val remaining = EmergencyBypassManager.getEmergencyBypassRemainingMinutes(ctx)
                        
                        // Calls startEmergencyFlow when the fresh read finds the bypass neither
                        // active nor paused.
                        if (!active && !paused) {
                            fragment.startEmergencyFlow()
                        } else {
                            // The paused title wins over the active one, and both format in the
                            // remaining minutes.
                            val title = when {
                                paused -> fragment.getString(R.string.emergency_options_title_paused, remaining)
                                else -> fragment.getString(R.string.emergency_options_title, remaining)
                            }
                            
                            // Row 0 is pause when active and resume when paused. Row 1 is always
                            // disable.
                            val baseOptions = if (active) {
                                listOf(
                                    fragment.getString(R.string.emergency_option_pause),
                                    fragment.getString(R.string.emergency_option_disable)
                                )
                            } else {
                                listOf(
                                    fragment.getString(R.string.emergency_option_resume),
                                    fragment.getString(R.string.emergency_option_disable)
                                )
                            }
                            
                            // Row 1 always gets the bypass icon and starts selected. Row 0's icon
                            // depends on whether the bypass is active.
                            val options = baseOptions.mapIndexed { index, text ->
                                DialogOption(
                                    title = text,
                                    iconRes = if (index == 1) R.drawable.ic_emergency_bypass
                                        else if (active) R.drawable.ic_emergency_header
                                        else R.drawable.ic_pin_circle,
                                    selected = index == 1
                                )
                            }
                            
                            // EmergencyModeToggle is told whether the bypass was active, so the
                            // same row index can be read as pause or as resume.
                            SwitchlyHelpers.showSingleChoiceDialog(ctx, title, ArrayList(options), true,
                                EmergencyModeToggle(active, ctx, fragment), 0)
                        }
                    }
                }
                return true
            }
            28 -> {
                fragment.startActivity(Intent(fragment.requireContext(), AppLockSettingsActivity::class.java))
                return true
            }
            else -> {
                // Any action code not matched above opens the advanced mode screen.
                fragment.startActivity(Intent(fragment.requireContext(), AdvancedModeActivity::class.java))
                return true
            }
        }
    }


    /**
     * Called with the Uri picked in the system document UI. Action 0 writes a backup to that Uri,
     * and any other action reads one from it.
     */
    override fun onActivityResult(result: Uri?) {
        when (action) {
            0 -> {
                // A null Uri means the picker closed without a choice, so nothing happens. A null
                // context means the fragment is detached, and the result is also dropped.
                val uri = result ?: return
                val ctx = fragment.context ?: return
                // Uses the categories the fragment stored before launching the picker, or the app
                // defaults if none were stored. The field is cleared right away so a later export
                // cannot reuse an old selection.
                val selection = fragment.pendingSelection ?: AppDefaults.defaultSelection(ctx)
                fragment.pendingSelection = null
                val outcome = SwitchlyHelpers.exportBackup(ctx, uri, selection)
                // On success, the current time in epoch milliseconds is saved as the last backup
                // time and the summary is refreshed before the saved message is built. On failure,
                // the exception's localized message, or a generic one if it has none, goes into
                // the failure message.
                val message = outcome.fold(
                    onSuccess = {
                        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
                        prefs.edit { putLong("pref_last_backup_epoch_ms", System.currentTimeMillis()) }
                        fragment.updateLastBackupSummary()
                        fragment.getString(R.string.toast_backup_saved)
                    },
                    onFailure = {
                        val msg = it.localizedMessage ?: fragment.getString(R.string.toast_import_failed_generic)
                        fragment.getString(R.string.toast_backup_failed, msg)
                    }
                )
                // Exactly one toast is shown whether the export succeeded or failed.
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
            }
            else -> {
                val uri = result ?: return
                val ctx = fragment.context ?: return
                val payloadResult = SwitchlyHelpers.importBackup(ctx, uri)
                // A Result is either success or failure, so only one of these two handlers runs.
                // On success, the restored preferences are applied first, and finishImportSuccess
                // runs only from the completion callback handed to applyRestoredPrefs.
                payloadResult.onSuccess { payload ->
                    fragment.applyRestoredPrefs(ctx, payload) { fragment.finishImportSuccess(ctx, uri) }
                }
                payloadResult.onFailure {
                    // Same message fallback as for export, wrapped in the restore-failed text.
                    val msg = it.localizedMessage ?: fragment.getString(R.string.toast_import_failed_generic)
                    Toast.makeText(ctx, fragment.getString(R.string.toast_restore_failed, msg), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
