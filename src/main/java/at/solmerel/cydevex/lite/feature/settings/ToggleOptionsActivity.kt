/*
 * Shows the feature-access, blocking and display options as switches backed by SharedPreferences,
 * and hands each change to a listener object built with this activity. refreshOptions writes the
 * stored values into the switches. While it does so it raises isUpdatingToggles and
 * isRevertingFeatureAccess, which those listeners can read to tell these updates from taps. The
 * feature switches are dimmed while SwitchModeManager reports blocking in effect, and
 * updateStatusViews drives the status-notification rows. Values live in three stores: the
 * cydevex_prefs file, the default preferences (status notification and NFC unlock minutes) and the
 * cydevex_autostart file.
 */
package at.solmerel.cydevex.lite.feature.settings

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.cydevex.mode.SwitchModeManager
import app.handlers.AppAccessLockToggleListener
import app.handlers.ContextPrefToggleListener
import app.handlers.HelpClickListener
import app.handlers.ModeSelectListener
import app.handlers.NotificationToggleListener
import app.handlers.SwitchToggleClickListener
import app.handlers.ToggleCheckListener
import app.handlers.ToggleOptionsClickListener2
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import theme.accentColor
import ui.applyAccentTheme

/**
 * Blocking/feature options: what may change while blocking is on, extra protection, and the
 * status notification. `extra_scroll_to_section` / `extra_view_section` name the section to show
 * first (features, blocking, display).
 */
class ToggleOptionsActivity : AppCompatActivity() {
    /**
     * Both flags are public so the listener objects, each built with this activity, can see when
     * switches are being set by code.
     */
    var isRevertingFeatureAccess = false
    var isUpdatingToggles = false
    /**
     * Filled by addHelp, so applyTint can colour every help button.
     */
    val actionButtons = ArrayList<ImageButton>()

    private lateinit var prefs: SharedPreferences
    private lateinit var featureSwitches: List<SwitchMaterial>
    private lateinit var swStatus: SwitchMaterial
    private lateinit var tvStatus: TextView
    private lateinit var btnDetail: View
    private lateinit var tvFooter: View

    /**
     * Registered at construction, as the result API requires. The answer is not inspected;
     * refreshOptions reads the state again instead.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { refreshOptions() }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toggle_options)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        prefs = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)

        // The order fixes each switch's kind: index 0..4, given to ToggleCheckListener and
        // ToggleOptionsClickListener2, matches featureSwitches[0..4] in refreshOptions.
        val featureIds = intArrayOf(R.id.swEnableOnly, R.id.swSessionLimit, R.id.swAppPickerWhileOn, R.id.swProfilesWhileOn, R.id.swNfcWritingWhileOn)
        featureSwitches = featureIds.map { findViewById(it) }
        // The row around each switch gets a click listener too, so a tap anywhere on the row
        // reaches the switch.
        featureSwitches.forEachIndexed { kind, sw ->
            sw.setOnCheckedChangeListener(ToggleCheckListener(kind, this, this))
            (sw.parent as View).setOnClickListener(ToggleOptionsClickListener2(this, sw, kind))
        }
        // The other rows use bindRow modes 0..5. Their check listeners continue the kind numbering
        // at 5 and 6, or use their own listener types.
        bindRow(R.id.swUninstallFriction, 0).setOnCheckedChangeListener(ToggleCheckListener(5, this, this))
        bindRow(R.id.swBlockNotifications, 1).setOnCheckedChangeListener(ToggleCheckListener(6, this, this))
        val swLock = bindRow(R.id.swAppAccessLock, 2)
        swLock.setOnCheckedChangeListener(AppAccessLockToggleListener(this, this, swLock))
        bindRow(R.id.swEmergencyFeature, 3).setOnCheckedChangeListener(ContextPrefToggleListener(this, 1))
        bindRow(R.id.swAutostart, 4).setOnCheckedChangeListener(ContextPrefToggleListener(this, 0))

        swStatus = bindRow(R.id.swStatusNotification, 5)
        tvStatus = findViewById(R.id.tvStatusNotification)
        btnDetail = findViewById(R.id.btnStatusDetailMode)
        tvFooter = findViewById(R.id.tvStatusFooter)
        // The listener gets the permission launcher, so turning on the status notification can ask
        // for the notification permission first.
        swStatus.setOnCheckedChangeListener(NotificationToggleListener(this, notificationPermission, swStatus, tvStatus, btnDetail, tvFooter))
        btnDetail.setOnClickListener { showDetailModeDialog() }
        findViewById<Button>(R.id.btnNfcUnlockMinutes).setOnClickListener {
            showCustomUnlockDialog(this, PreferenceManager.getDefaultSharedPreferences(this)) { refreshOptions() }
        }

        addHelp(R.id.btnHelpFeatures, R.string.opt_help_features_title, R.string.opt_help_features_message, R.string.opt_help_features_summary)
        addHelp(R.id.btnHelpBlocking, R.string.opt_help_blocking_title, R.string.opt_help_blocking_message, R.string.opt_help_blocking_summary)
        addHelp(R.id.btnHelpDisplay, R.string.opt_help_display_title, R.string.opt_help_display_message, R.string.opt_help_display_summary)

        // The tint is applied after the help buttons are collected, and the section scroll comes
        // last, once the views hold their values.
        refreshOptions()
        applyTint()
        scrollToSection(intent.getStringExtra("extra_scroll_to_section") ?: intent.getStringExtra("extra_view_section"))
    }

    override fun onResume() {
        super.onResume()
        // Resume reads everything again and picks up changes made elsewhere; for example, blocking
        // turned on dims the feature switches.
        refreshOptions()
    }

    private fun bindRow(id: Int, mode: Int): SwitchMaterial {
        val sw = findViewById<SwitchMaterial>(id)
        (sw.parent as View).setOnClickListener(SwitchToggleClickListener(sw, mode))
        return sw
    }

    private fun addHelp(id: Int, title: Int, message: Int, summary: Int) {
        val button = findViewById<ImageButton>(id)
        button.setOnClickListener(HelpClickListener(this, title, message, summary))
        actionButtons.add(button)
    }

    private fun scrollToSection(section: String?) {
        val target = when (section) {
            "features" -> R.id.sectionFeatures
            "blocking" -> R.id.sectionBlocking
            "display" -> R.id.sectionDisplay
            else -> return
        }
        val scroll = findViewById<android.widget.ScrollView>(R.id.optionsScroll)
        // Posted so the scroll runs after layout, when the section's top offset is known. An
        // unknown or absent section name returns without scrolling.
        scroll.post { scroll.scrollTo(0, findViewById<View>(target).top) }
    }

    /** Sets every switch from the stored values without running their listeners' work. */
    fun refreshOptions() {
        // Both flags go up before any isChecked assignment and come down only after every switch,
        // the status switch included, is set.
        isUpdatingToggles = true
        isRevertingFeatureAccess = true
        // When nothing is stored, enable-only and uninstall friction default to off, and the other
        // feature-access and notification-blocking options default to on.
        featureSwitches[0].isChecked = prefs.getBoolean("feature_access_enable_only", false)
        featureSwitches[1].isChecked = prefs.getBoolean("feature_access_manual_control", true)
        featureSwitches[2].isChecked = prefs.getBoolean("feature_access_app_picker_while_enabled", true)
        featureSwitches[3].isChecked = prefs.getBoolean("feature_access_profile_switching_while_enabled", true)
        featureSwitches[4].isChecked = prefs.getBoolean("feature_access_nfc_writing_while_enabled", true)
        findViewById<SwitchMaterial>(R.id.swUninstallFriction).isChecked = prefs.getBoolean("pref_uninstall_friction", false)
        findViewById<SwitchMaterial>(R.id.swBlockNotifications).isChecked = prefs.getBoolean("block_notifications_enabled", true)
        findViewById<SwitchMaterial>(R.id.swAppAccessLock).isChecked = false
        findViewById<SwitchMaterial>(R.id.swEmergencyFeature).isChecked = prefs.getBoolean("emergency_bypass_feature_enabled", true)
        // Autostart is kept in its own preferences file, unlike the other switches.
        findViewById<SwitchMaterial>(R.id.swAutostart).isChecked =
            getSharedPreferences("cydevex_autostart", Context.MODE_PRIVATE).getBoolean("autostart_enabled", false)
        updateNotificationViews(swStatus, tvStatus, this, btnDetail, tvFooter)
        isRevertingFeatureAccess = false
        isUpdatingToggles = false
        // Runs after the flags are lowered. It only changes alpha and hint visibility, never
        // switch states.
        refreshFeatureAccessViews()
    }

    /** The feature switches are greyed out while they cannot change. */
    fun refreshFeatureAccessViews() {
        // Switches are drawn at half alpha while blocking is in effect, and only then is the
        // explaining hint shown.
        val open = canChangeFeatureAccess(this)
        featureSwitches.forEach { it.alpha = if (open) 1f else 0.5f }
        findViewById<View>(R.id.tvFeatureAccessHint).visibility = if (open) View.GONE else View.VISIBLE
    }

    /**
     * Redraws the status rows from the default preferences.
     */
    fun refreshPreview() = updateStatusViews(swStatus, tvStatus, this, btnDetail, tvFooter)

    fun applyTint() {
        val accent = accentColor()
        findViewById<MaterialToolbar>(R.id.toolbar).setBackgroundColor(accent)
        actionButtons.forEach { styleButton(it) }
    }

    fun styleButton(button: ImageButton) {
        button.setColorFilter(accentColor())
    }

    fun showHelp(title: String, message: String, summary: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage("$message\n\n$summary")
            .setPositiveButton(R.string.btn_ok, null)
            .show()
    }

    private fun showDetailModeDialog() {
        val values = arrayOf("app_count", "full", "active_time", "status_only")
        val labels = arrayOf(
            getString(R.string.opt_mode_app_count), getString(R.string.opt_mode_full),
            getString(R.string.opt_mode_active_time), getString(R.string.opt_mode_status_only),
        )
        // An unknown stored value gives -1 from indexOf, so the first entry (app_count) is
        // preselected instead.
        val current = values.indexOf(detailMode(this)).coerceAtLeast(0)
        AlertDialog.Builder(this)
            .setTitle(R.string.opt_status_detail_mode)
            .setSingleChoiceItems(labels, current, ModeSelectListener(this, values, swStatus, tvStatus, btnDetail, tvFooter))
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    companion object {
        const val REQUEST = 0
        const val initToken = 0

        /** Feature access may only be loosened or tightened while blocking is off. */
        @JvmStatic
        fun canChangeFeatureAccess(activity: ToggleOptionsActivity): Boolean {
            // Changes are allowed exactly when SwitchModeManager does not report blocking as in
            // effect.
            return !SwitchModeManager.computeEffectiveEnabled(activity)
        }

        @JvmStatic
        fun canToggle(activity: ToggleOptionsActivity): Boolean = canChangeFeatureAccess(activity)

        fun detailMode(context: Context): String =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_persistent_status_notification_detail_mode", "full") ?: "full"

        private fun statusOn(context: Context): Boolean =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_persistent_status_notification", false)

        /** Shows the status-notification state and its detail mode. */
        @JvmStatic
        fun updateStatusViews(switchView: SwitchMaterial, statusText: TextView, activity: ToggleOptionsActivity, detailButton: View, footerView: View) {
            val on = statusOn(activity)
            val modes = listOf("app_count", "full", "active_time", "status_only")
            val labels = listOf(R.string.opt_mode_app_count, R.string.opt_mode_full, R.string.opt_mode_active_time, R.string.opt_mode_status_only)
            // Maps the stored mode to its label through parallel lists. For example, active_time
            // is index 2 and picks opt_mode_active_time, while unknown values fall back to index
            // 0.
            val label = activity.getString(labels[modes.indexOf(detailMode(activity)).coerceAtLeast(0)])
            statusText.text = if (on) activity.getString(R.string.opt_status_on, label) else activity.getString(R.string.opt_status_off)
            detailButton.isEnabled = on
            footerView.visibility = if (on) View.VISIBLE else View.GONE
            // The switch is touched only when it disagrees with the stored value, and then under
            // isUpdatingToggles, so its listener can tell the change came from here.
            if (switchView.isChecked != on) {
                activity.isUpdatingToggles = true
                switchView.isChecked = on
                activity.isUpdatingToggles = false
            }
        }

        /**
         * Does the same work as updateStatusViews under a second name.
         */
        @JvmStatic
        fun updateNotificationViews(toggle: SwitchMaterial, statusText: TextView, activity: ToggleOptionsActivity, detailsView: View, footerView: View) =
            updateStatusViews(toggle, statusText, activity, detailsView, footerView)

        /** Custom NFC unlock minutes (1–1440), stored as `pref_nfc_unlock_minutes`. */
        @JvmStatic
        fun showCustomUnlockDialog(activity: Activity, prefs: SharedPreferences, onDone: () -> Unit) {
            val input = EditText(activity).apply {
                inputType = InputType.TYPE_CLASS_NUMBER
                hint = activity.getString(R.string.nfc_writer_custom_minutes_hint)
            }
            AlertDialog.Builder(activity)
                .setTitle(R.string.nfc_writer_custom_minutes_label)
                .setView(input)
                .setPositiveButton(R.string.btn_save) { _, _ ->
                    val minutes = input.text?.toString()?.trim()?.toIntOrNull()
                    if (minutes != null && minutes in 1..1440) {
                        prefs.edit { putString("pref_nfc_unlock_minutes", minutes.toString()) }
                        onDone()
                    } else {
                        Toast.makeText(activity, R.string.toast_error_invalid_duration_input, Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
        }
    }
}
