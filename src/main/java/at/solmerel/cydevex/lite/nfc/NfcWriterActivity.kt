/*
 * Lets the user choose a profile scope, an action and an unlock duration for an NFC tag write, and
 * shows whether writing is possible right now. onCreate binds and styles the views, loads the
 * profile names from "cydevex_prefs" and fills the three dropdowns. populateActionOptions builds
 * the action list and then calls updateTimeVisibility and updateActionHint, so the time field and
 * the hint always follow the chosen action. refreshControls runs on creation, on every start and
 * on every resume; it enables or disables the inputs and decides what the main button and the
 * status row do. The unlock minutes live under "pref_nfc_unlock_minutes" in the default
 * preferences and are read by several methods, while a write result is shown through
 * showWriteResult.
 */
package at.solmerel.cydevex.lite.nfc

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.support.WriterButtonClickListener
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.PreferenceManager
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import theming.ThemeColors
import ui.applyAccentTheme
import ui.setLightStatusBar

class NfcWriterActivity : AppCompatActivity() {

    /**
     * Stays null on a device without NFC; onCreate then finishes early. refreshControls compares
     * isEnabled with true, so a null adapter counts as NFC unavailable.
     */
    var nfcAdapter: NfcAdapter? = null
    /**
     * Each dropdown is paired with the TextInputLayout declared below it, and refreshControls
     * enables or disables each pair together.
     */
    lateinit var ddProfile: AutoCompleteTextView
    lateinit var ddAction: AutoCompleteTextView
    lateinit var ddTime: AutoCompleteTextView
    lateinit var tilProfile: TextInputLayout
    lateinit var tilAction: TextInputLayout
    lateinit var tilTime: TextInputLayout
    /**
     * Rebuilt by updateActionHint from the selected action, the selected profile and the stored
     * unlock minutes.
     */
    lateinit var tvActionHint: TextView
    lateinit var btnArmWrite: Button
    /**
     * The status card is shared by refreshControls and showWriteResult. Its visibility, text and
     * progress bar also serve as state: refreshControls reads them to decide whether a leftover
     * blocked message should be cleared.
     */
    lateinit var statusRow: View
    lateinit var tvStatus: TextView
    lateinit var statusProgress: ProgressBar
    /**
     * Result launchers must be registered before the activity is started, so this is a field
     * initializer. The waiting screen's result is shown in the status row.
     */
    val writeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        showWriteResult(result.data?.getStringExtra("result"))
    }
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc_writer)

        findViewById<MaterialToolbar>(R.id.topAppBar).apply {
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            setNavigationOnClickListener { finish() }
            setBackgroundColor(ThemeColors.primaryColor(this@NfcWriterActivity))
            window.setLightStatusBar(true)
            // Passing null removes any insets listener on the toolbar, so the toolbar does no
            // insets handling of its own.
            ViewCompat.setOnApplyWindowInsetsListener(this, null)
        }

        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // The early return skips binding every lateinit view, so nothing below runs on a device
        // without NFC.
        if (nfcAdapter == null) {
            Toast.makeText(this, getString(R.string.nfc_not_available), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        tilProfile = findViewById(R.id.profileDropdownLayout)
        tilAction = findViewById(R.id.actionDropdownLayout)
        tilTime = findViewById(R.id.timeDropdownLayout)
        ddProfile = findViewById(R.id.profileDropdown)
        ddAction = findViewById(R.id.actionDropdown)
        ddTime = findViewById(R.id.timeDropdown)
        tvActionHint = findViewById(R.id.actionHint)
        btnArmWrite = findViewById(R.id.armWriteButton)
        statusRow = findViewById(R.id.statusRow)
        tvStatus = findViewById(R.id.statusText)
        statusProgress = findViewById(R.id.statusProgress)

        // Converts dp to pixels. At density 2.0 the card radius is 32 px, the stroke is 2 px and
        // the elevation set below is 4 px.
        val density = resources.displayMetrics.density
        val cardRadius = 16f * density
        val strokeWidth = 1f * density
        // Card colours fall back to a more general theme colour when the specific attribute is missing
        val cardBackgroundFallback = ThemeColors.getThemeColor(this, R.attr.cydevexCardBackground) ?: 0
        // If neither card attribute resolves, the fill ends up as 0, which is a fully transparent
        // colour. The stroke falls back to a colour resource instead.
        val cardBackground = ThemeColors.getThemeColor(this, R.attr.cydevexSwitchCardBackground)
            ?: cardBackgroundFallback
        val cardStrokeFallback = getColor(R.color.card_stroke)
        val cardStroke = ThemeColors.getThemeColor(this, R.attr.cydevexCardStrokeColor) ?: cardStrokeFallback
        statusRow.background = MaterialShapeDrawable(
            ShapeAppearanceModel.builder()
                .setAllCornerSizes(cardRadius)
                .build(),
        ).apply {
            fillColor = ColorStateList.valueOf(cardBackground)
            this.strokeWidth = strokeWidth
            strokeColor = ColorStateList.valueOf(cardStroke)
            elevation = 2f * density
        }
        // Clips the row's content to the rounded outline that the shape drawable provides, so
        // corners stay rounded.
        statusRow.clipToOutline = true

        btnArmWrite.backgroundTintList = ThemeColors.getPrimaryTintList(this)

        val inputTint = ThemeColors.primaryColor(this)
        val fieldTextTint = ThemeColors.getPrimaryTintList(this)
        // Gives the outline, the floating hint and the dropdown arrow of all three fields the
        // theme's primary colour.
        listOf(tilProfile, tilAction, tilTime).forEach { layout ->
            layout.boxStrokeColor = inputTint
            layout.hintTextColor = fieldTextTint
            layout.setEndIconTintList(fieldTextTint)
        }

        // Profiles and the premium flag live in "cydevex_prefs", while the NFC unlock minutes
        // live in the default preferences.
        val prefs = getSharedPreferences("cydevex_prefs", MODE_PRIVATE)
        // The profile set is never empty after this block. A missing key is seeded with
        // {"Default"}. A value of the wrong type throws ClassCastException, which is treated as
        // empty. An empty set is rewritten as {"Default"}.
        val profiles = if (!prefs.contains("profiles")) {
            val default = setOf("Default")
            prefs.edit { putStringSet("profiles", default) }
            default
        } else {
            val stored = try {
                prefs.getStringSet("profiles", emptySet()) ?: emptySet()
            } catch (_: ClassCastException) {
                emptySet()
            }
            if (stored.isEmpty()) {
                val fallback = setOf("Default")
                prefs.edit {
                    remove("profiles")
                    putStringSet("profiles", fallback)
                }
                fallback
            } else {
                stored
            }
        }

        // Profiles are sorted alphabetically, and the "any profile" label is put first and
        // preselected. updateActionHint treats that label, or blank text, as "no specific
        // profile".
        val profileList: List<String> = profiles.toList().sorted()
        val anyProfileLabel = getString(R.string.nfc_profile_any)
        ddProfile.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_list_item_1, buildList {
                add(anyProfileLabel)
                addAll(profileList)
            }),
        )
        ddProfile.setText(anyProfileLabel, false)

        // On creation no earlier choice exists, so the first action is selected.
        populateActionOptions(restoreSavedSelection = false)

        // Picking an action changes both whether the time field is shown and the hint text.
        ddAction.setOnItemClickListener { _, _, position, _ ->
            val selected = ddAction.adapter.getItem(position) as String
            updateTimeVisibility(selected)
            updateActionHint(selected)
        }

        // The profile only changes the scope part of the hint, so the hint is rebuilt with the
        // current action.
        ddProfile.setOnItemClickListener { _, _, _, _ ->
            updateActionHint(ddAction.text.toString().trim())
        }

        val nfcPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The premium flag is read once here. The extra "custom" and "ask" options only appear if
        // it was set when the screen was created.
        val isPremium = getSharedPreferences("cydevex_prefs", MODE_PRIVATE)
            .getBoolean("premium_from_play", false)
        val unlockOptionLabels = mutableListOf<String>()
        val unlockOptionValues = mutableListOf<String>()
        unlockOptionLabels += listOf(
            getString(R.string.toggle_unlock_5_min_option),
            getString(R.string.toggle_unlock_10_min_option),
            getString(R.string.toggle_unlock_15_min_option),
            getString(R.string.toggle_unlock_20_min_option),
            getString(R.string.toggle_unlock_25_min_option),
            getString(R.string.toggle_unlock_30_min_option),
        )
        // Labels and stored values are parallel lists with the same index. The preferences keep
        // the value (for example "15"), and the dropdown shows the label.
        unlockOptionValues += listOf("5", "10", "15", "20", "25", "30")
        if (isPremium) {
            unlockOptionLabels += getString(R.string.toggle_unlock_custom_option)
            unlockOptionValues += "custom"
            unlockOptionLabels += getString(R.string.toggle_unlock_ask_option)
            unlockOptionValues += "ask"
        }
        ddTime.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_list_item_1, unlockOptionLabels),
        )
        // A stored value that matches an option shows that option's label. Any other value shows a
        // plural minutes label: a stored "45" shows the 45-minute text. Text that does not parse,
        // such as "ask" without premium, shows the 10-minute plural.
        val savedUnlockMinutes = nfcPrefs.getString("pref_nfc_unlock_minutes", "10").orEmpty()
        val unlockOptionIndex = unlockOptionValues.indexOf(savedUnlockMinutes)
        if (unlockOptionIndex >= 0) {
            ddTime.setText(unlockOptionLabels[unlockOptionIndex], false)
        } else {
            val fallbackMinutes = savedUnlockMinutes.toIntOrNull() ?: 10
            ddTime.setText(
                resources.getQuantityString(
                    R.plurals.toggle_unlock_custom_minutes,
                    fallbackMinutes,
                    fallbackMinutes,
                ),
                false,
            )
        }
        // The position maps back to unlockOptionValues. "custom" opens the shared custom-unlock
        // dialog on the same preferences; its callback rebuilds the action list and keeps the
        // current action. Every other value, including "ask", is stored directly and the hint is
        // refreshed.
        ddTime.setOnItemClickListener { _, _, position, _ ->
            when {
                unlockOptionValues[position] == "custom" && !isPremium ->
                    app.gate.PremiumGate.onLockedAction(this@NfcWriterActivity)
                unlockOptionValues[position] == "custom" ->
                    ToggleOptionsActivity.showCustomUnlockDialog(this@NfcWriterActivity, nfcPrefs) {
                        populateActionOptions(restoreSavedSelection = true)
                    }
                else -> {
                    nfcPrefs.edit {
                        putString("pref_nfc_unlock_minutes", unlockOptionValues[position])
                    }
                    updateActionHint(ddAction.text.toString().trim())
                }
            }
        }

        // Starting state before refreshControls decides the real button text and status.
        btnArmWrite.text = getString(R.string.nfc_choose_write_action_placeholder)
        statusRow.visibility = View.GONE

        // repeatOnLifecycle reruns the block each time the activity reaches STARTED.
        // refreshControls does not suspend, so it runs once per start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                refreshControls()
            }
        }

        // initial state
        refreshControls()
    }

    override fun attachBaseContext(newBase: android.content.Context) {
        super.attachBaseContext(newBase)
    }

    /**
     * Returning true makes the menu with the About entry visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_writer, menu)
        return true
    }

    /**
     * The About entry builds a styled explanation of every action and shows it in a scrollable
     * dialog. Any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_about -> {
                val bodyText = TextView(this).apply {
                    val builder = SpannableStringBuilder()
                    val startIntro = builder.length
                    builder.append(getString(R.string.nfc_writer_about)).append("\n")
                    // The span ends at length - 1, so the intro text is bold but the newline after
                    // it is not.
                    builder.setSpan(
                        StyleSpan(Typeface.BOLD),
                        startIntro,
                        builder.length - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    builder.append(getString(R.string.nfc_writer_about_subtitle)).append("\n\n")
                    builder.appendSection(getString(R.string.action_enable), getString(R.string.nfc_action_enable_info))
                    builder.appendSection(getString(R.string.action_disable), getString(R.string.nfc_action_disable_info))
                    builder.appendSection(getString(R.string.action_pause), getString(R.string.nfc_action_pause_info))
                    // The About text shows sample wording with a fixed 10 minutes, not the stored
                    // unlock setting.
                    builder.appendSection(
                        getString(R.string.action_temp_off),
                        resources.getQuantityString(R.plurals.nfc_action_temp_off_behavior, 10, 10) + "\n" +
                            getString(R.string.nfc_action_temp_off_behavior_ask)
                    )
                    builder.appendSection(
                        getString(R.string.action_unlock),
                        resources.getQuantityString(R.plurals.nfc_action_unlock_behavior, 10, 10) + "\n" +
                            getString(R.string.nfc_action_unlock_behavior_ask)
                    )
                    val nfcWriterPrefs = PreferenceManager.getDefaultSharedPreferences(this@NfcWriterActivity)
                    // The unlock-Cydevex section appears only when that action is offered,
                    // matching populateActionOptions.
                    if (nfcWriterPrefs.getBoolean("lock_cydevex_app_access", false)) {
                        builder.appendSection(
                            getString(R.string.action_unlock_cydevex),
                            resources.getQuantityString(R.plurals.nfc_action_unlock_cydevex_behavior, 10, 10)
                        )
                    }
                    builder.append(getString(R.string.nfc_about_note))
                    text = builder
                    textSize = 14f
                    setLineSpacing(0f, 1.18f)
                }
                // The padding is 20 dp on the sides and 8 dp above and below. At density 3.0 that
                // is 60 px and 24 px.
                val sides = (20 * resources.displayMetrics.density).toInt()
                val vertical = (8 * resources.displayMetrics.density).toInt()
                // The ScrollView lets the long body scroll inside the dialog instead of being cut
                // off.
                val padded = android.widget.ScrollView(this).apply {
                    setPadding(sides, vertical, sides, vertical)
                    addView(bodyText, android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    ))
                }
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.nfc_writer_about_title)
                    .setView(padded)
                    .setPositiveButton(R.string.action_ok, null)
                    .show()
                // Returning true marks the menu item as handled.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuild the action list, since the unlock-app action depends on a setting that may have changed
        populateActionOptions(restoreSavedSelection = true)
        // Picks up changes made on other screens, such as NFC turned on in system settings or a
        // blocking option changed in ToggleOptionsActivity.
        refreshControls()
    }

    /**
     * True only when the stored value is exactly "ask". A missing key reads as "10", which gives
     * false.
     */
    fun isAskEveryTime(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        return prefs.getString("pref_nfc_unlock_minutes", "10") == "ask"
    }

    /**
     * Offers the five base actions, plus the unlock-Cydevex action when "lock_cydevex_app_access"
     * is on. It then reapplies the selection and refreshes the time field and the hint.
     */
    fun populateActionOptions(restoreSavedSelection: Boolean) {
        // The current text is read before the adapter is replaced, so the earlier choice can still
        // be restored.
        val currentSelection = ddAction.text?.toString()?.trim().orEmpty()
        val actionOptions = mutableListOf(
            getString(R.string.action_enable),
            getString(R.string.action_disable),
            getString(R.string.action_pause),
            getString(R.string.action_temp_off),
            getString(R.string.action_unlock),
        )
        val nfcWriterPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (nfcWriterPrefs.getBoolean("lock_cydevex_app_access", false)) {
            actionOptions += getString(R.string.action_unlock_cydevex)
        }

        ddAction.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_list_item_1, actionOptions),
        )

        // A previous selection is kept only if it is still offered. For example, once the
        // app-access lock is turned off, an "unlock Cydevex" selection falls back to the first
        // action.
        val nextSelection = if (restoreSavedSelection && currentSelection in actionOptions) {
            currentSelection
        } else {
            actionOptions.firstOrNull().orEmpty()
        }

        // Passing false to setText stops the dropdown from filtering and opening its popup for the
        // new text.
        ddAction.setText(nextSelection, false)
        updateTimeVisibility(nextSelection)
        updateActionHint(nextSelection)
    }

    /**
     * Matches the action against the current localised labels, so the hint depends on the action
     * text and not on a list position. The hint joins the action's behaviour text with a profile
     * scope sentence.
     */
    fun updateActionHint(action: String) {
        val anyProfileLabel = getString(R.string.nfc_profile_any)
        val selectedProfile = ddProfile.text?.toString()?.trim().orEmpty()
        val hasSpecificProfile = selectedProfile.isNotEmpty() && selectedProfile != anyProfileLabel
        val nfcPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Non-numeric values become 10, and others are clamped to the range 1 to 1440. For
        // example, "ask" or "custom" give 10, "0" gives 1 and "2000" gives 1440.
        val unlockMinutes = nfcPrefs.getString("pref_nfc_unlock_minutes", "10")
            ?.toIntOrNull()
            ?.coerceIn(1, 1440) ?: 10
        // Each when branch calls getString again to compare against the action. An action that
        // matches no label gets the default info text.
        val actionInfo = when (action) {
            getString(R.string.action_enable) -> getString(R.string.nfc_action_enable_info)
            getString(R.string.action_disable) -> getString(R.string.nfc_action_disable_info)
            getString(R.string.action_pause) -> getString(R.string.nfc_action_pause_info)
            getString(R.string.action_temp_off) -> if (isAskEveryTime()) {
                getString(R.string.nfc_action_temp_off_behavior_ask)
            } else {
                resources.getQuantityString(R.plurals.nfc_action_temp_off_behavior, unlockMinutes, unlockMinutes)
            }
            getString(R.string.action_unlock) -> if (isAskEveryTime()) {
                getString(R.string.nfc_action_unlock_behavior_ask)
            } else {
                resources.getQuantityString(R.plurals.nfc_action_unlock_behavior, unlockMinutes, unlockMinutes)
            }
            getString(R.string.action_unlock_cydevex) -> resources.getQuantityString(
                R.plurals.nfc_action_unlock_cydevex_behavior,
                unlockMinutes,
                unlockMinutes
            )
            getString(R.string.action_unlock_paired) -> {
                val unlockCydevexPrefs = PreferenceManager.getDefaultSharedPreferences(this)
                if (unlockCydevexPrefs.getBoolean("enable_paired_uids", false)) {
                    getString(R.string.nfc_action_unlock_cydevex_behavior_paired)
                } else {
                    getString(R.string.nfc_action_unlock_cydevex_behavior_all)
                }
            }
            else -> getString(R.string.nfc_action_default_info)
        }

        // Only a non-blank choice other than the "any profile" label is named in the scope text.
        val scopeInfo = if (hasSpecificProfile) {
            getString(R.string.nfc_profile_scope_selected, selectedProfile)
        } else {
            getString(R.string.nfc_profile_scope_any)
        }
        tvActionHint.text = getString(R.string.nfc_action_hint, actionInfo, scopeInfo)
    }

    /**
     * Shows the time field only for the temporarily-off, unlock and unlock-Cydevex actions. When
     * unlock-Cydevex is chosen it also replaces a stored "ask" with 10 minutes.
     */
    fun updateTimeVisibility(action: String) {
        val isTimedAction = action == getString(R.string.action_temp_off) ||
            action == getString(R.string.action_unlock) ||
            action == getString(R.string.action_unlock_cydevex)

        if (action == getString(R.string.action_unlock_cydevex) && isAskEveryTime()) {
            val nfcPrefs = PreferenceManager.getDefaultSharedPreferences(this)
            // The value is reset to "10" with an asynchronous write. The time field is then set to
            // the 10-minute label, so a stored "ask" is never left in place while the
            // unlock-Cydevex action is selected.
            nfcPrefs.edit(commit = false) {
                putString("pref_nfc_unlock_minutes", "10")
            }
            ddTime.setText(
                getString(R.string.toggle_unlock_10_min_option),
                false,
            )
        }
        // Uses GONE rather than INVISIBLE, so the hidden field takes up no space in the layout.
        tilTime.visibility = if (isTimedAction) View.VISIBLE else View.GONE
    }

    /**
     * Input is allowed only when writing is not locked and the adapter reports NFC as enabled. For
     * the button text, the lock is checked first. For the status row and the click handlers, NFC
     * being off is checked first.
     */
    fun refreshControls() {
        val writingLocked = isNfcWritingLocked()
        val nfcAvailable = nfcAdapter?.isEnabled == true
        val controlsEnabled = !writingLocked && nfcAvailable

        ddProfile.isEnabled = controlsEnabled
        ddAction.isEnabled = controlsEnabled
        ddTime.isEnabled = controlsEnabled
        tilProfile.isEnabled = controlsEnabled
        tilAction.isEnabled = controlsEnabled
        tilTime.isEnabled = controlsEnabled
        // The button always stays clickable so that it can lead to NFC settings or blocking
        // options. The alpha of 0.72 only dims it while the inputs are disabled.
        btnArmWrite.isEnabled = true
        btnArmWrite.alpha = if (controlsEnabled) 1f else 0.72f
        btnArmWrite.text = when {
            writingLocked -> getString(R.string.nfc_writing_locked_action)
            !nfcAvailable -> getString(R.string.nfc_enable_button)
            else -> getString(R.string.nfc_choose_write_action_placeholder)
        }

        when {
            // NFC is off: both the status row and the button open the system NFC settings.
            !nfcAvailable -> {
                statusRow.visibility = View.VISIBLE
                statusRow.alpha = 1f
                statusProgress.visibility = View.GONE
                tvStatus.text = getString(R.string.nfc_disabled_with_retry)
                tvStatus.setTextColor(getColor(R.color.indicator_active))
                statusRow.setOnClickListener { openNfcSettings() }
                btnArmWrite.setOnClickListener { openNfcSettings() }
            }
            // Writing is blocked: both the status row and the button open the blocking section of
            // the options screen.
            writingLocked -> {
                statusRow.visibility = View.VISIBLE
                statusRow.alpha = 1f
                statusProgress.visibility = View.GONE
                tvStatus.text = getString(R.string.nfc_writing_locked_status)
                tvStatus.setTextColor(getColor(R.color.indicator_active))
                statusRow.setOnClickListener { openBlockingOptions() }
                btnArmWrite.setOnClickListener { openBlockingOptions() }
            }
            else -> {
                // Writing is possible: the status row is no longer clickable, and the button is
                // wired to WriterButtonClickListener.
                statusRow.setOnClickListener(null)
                btnArmWrite.setOnClickListener(WriterButtonClickListener(this, 4))
                // Only the two blocked messages are cleared here. A write result or a row with its
                // progress bar showing is left in place.
                val showingMessage = tvStatus.text?.toString().orEmpty()
                val showingBlockedMessage = showingMessage == getString(R.string.nfc_writing_locked_status) ||
                    showingMessage == getString(R.string.nfc_disabled_with_retry)
                // Clear a leftover "locked" or "NFC off" message once writing is possible again
                if (statusProgress.visibility != View.VISIBLE && showingBlockedMessage) {
                    statusRow.visibility = View.GONE
                    tvStatus.setTextColor(getColor(R.color.indicator_inactive))
                }
            }
        }
    }

    /**
     * Only the exact string "ok" counts as success. Any other value, including null, shows the
     * failure text. A null result is formatted as "failed", and the failure colour is the same as
     * for the blocked states.
     */
    fun showWriteResult(result: String?) {
        val ok = result == "ok"
        statusRow.visibility = View.VISIBLE
        statusRow.alpha = 1f
        statusProgress.visibility = View.GONE
        tvStatus.text = getString(if (ok) R.string.nfc_write_result_ok else R.string.nfc_write_result_failed, result ?: "failed")
        tvStatus.setTextColor(getColor(if (ok) R.color.indicator_inactive else R.color.indicator_active))
    }

    /**
     * Writing is locked only when blocking is on, no emergency bypass is active, and the feature
     * flag is false. The flag defaults to true, so a missing key means not locked.
     */
    fun isNfcWritingLocked(): Boolean {
        return SwitchModeManager.isBlockingEnabled(this) &&
            !CydevexHelpers.isEmergencyBypassActive(this) &&
            !getSharedPreferences(
                "cydevex_prefs",
                MODE_PRIVATE,
            ).getBoolean("feature_access_nfc_writing_while_enabled", true)
    }

    /**
     * The extra tells ToggleOptionsActivity to scroll to its "blocking" section.
     */
    fun openBlockingOptions() {
        startActivity(
            android.content.Intent(this, ToggleOptionsActivity::class.java)
                .putExtra("extra_scroll_to_section", "blocking")
        )
    }

    /**
     * Tries NFC settings first, then wireless settings, then general settings, and takes the first
     * one that resolves. A resolveActivity failure counts as not resolved. General settings are
     * used if none resolve, and a failing startActivity is swallowed by runCatching.
     */
    fun openNfcSettings() {
        val intent = listOf(
            android.content.Intent(Settings.ACTION_NFC_SETTINGS),
            android.content.Intent(Settings.ACTION_WIRELESS_SETTINGS),
            android.content.Intent(Settings.ACTION_SETTINGS),
        ).firstNotNullOfOrNull { candidate ->
            candidate.takeIf { runCatching { it.resolveActivity(packageManager) != null }.getOrDefault(false) }
        } ?: android.content.Intent(Settings.ACTION_SETTINGS)
        runCatching { startActivity(intent) }
    }

    companion object {
        /**
         * Appends a bullet line with a bold title and a body indented by two spaces. The bullet
         * and its space take two characters, so the bold span starts at start + 2. With the
         * builder at length 40 and the title "Pause", characters 42 to 46 are bold, and the
         * newline at 47 is not.
         */
        fun android.text.SpannableStringBuilder.appendSection(title: String, body: String) {
            val start = length
            append("\u2022 ").append(title).append("\n")
            setSpan(
                android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
                start + 2,
                start + 2 + title.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            append("  ").append(body.trim()).append("\n\n")
        }
    }
}
