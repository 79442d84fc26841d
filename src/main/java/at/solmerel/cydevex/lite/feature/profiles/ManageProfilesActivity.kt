package at.solmerel.cydevex.lite.feature.profiles

import android.content.Context
import android.os.Bundle
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import at.solmerel.cydevex.lite.R
import colors.RangeUtils
import com.google.android.gms.internal.play_billing.i1_2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import insets.ViewHelper
import kotlinx.coroutines.launch
import app.cydevex.mode.SwitchModeManager
import profilestore.SwitchlyUtils
import profileview.ActivityClickListener
import profileview.DialogShowListener
import profileview.ProfileListAdapter
import app.support.DispatchingItemClickListener
import theme.ThemeUtils

class ManageProfilesActivity : AppCompatActivity() {

    lateinit var list: ListView
    lateinit var adapter: ProfileListAdapter
    val items = ArrayList<String>()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(i1_2.i(newBase, "newBase", newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeUtils.applyAccentTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        ThemeUtils.setLightStatusBar(window, true)

        if (toolbar != null) ViewHelper.applyInsets(toolbar, null)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener(ActivityClickListener(this, 0))

        toolbar.setBackgroundColor(RangeUtils.themeBackgroundColor(this))

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.backgroundTintList = RangeUtils.themeTintList(this)

        list = findViewById(R.id.listView)
        adapter = ProfileListAdapter(this, items)
        list.adapter = adapter

        fab.setOnClickListener(ActivityClickListener(this, 1))

        list.onItemClickListener = DispatchingItemClickListener(this, 2)

        // reloadProfiles below does not wait for this coroutine, so the first list shows whatever
        // is stored at that moment; onResume reloads again.
        lifecycleScope.launch {
            SwitchlyUtils.ensureProfilesLoaded(this@ManageProfilesActivity)
        }

        reloadProfiles()
        updateDimming()
    }

    override fun onResume() {
        super.onResume()

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(RangeUtils.themeBackgroundColor(this))

        reloadProfiles()
        updateDimming()
    }

    /**
     * False when the emergency bypass is active or the feature is not effectively enabled. True
     * when NFC is required or the bypass is paused. Otherwise it is the inverse of the stored
     * feature-access setting, which defaults to not limited.
     */
    fun isLimited(): Boolean {
        val enabled = SwitchModeManager.computeEffectiveEnabled(this)
        val emergencyEnabled = SwitchlyUtils.isEmergencyBypassActive(this)
        val emergencyPaused = SwitchlyUtils.isEmergencyBypassPaused(this)

        if (emergencyEnabled || !enabled) return false

        val isNfcMode = SwitchModeManager.isNfcRequired(this)
        val locked = isNfcMode || (enabled && emergencyPaused)
        if (!locked) {
            // Without a lock, the stored feature-access setting decides
            return !getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                .getBoolean("feature_access_profile_switching_while_enabled", true)
        }
        // Only reached with locked true, so this always returns true.
        return locked
    }

    fun updateDimming() {
        val limited = isLimited()
        // Only alpha changes here: 0.62 for the button and 0.92 for the list when limited, 1
        // otherwise. Click handling is left as is.
        findViewById<FloatingActionButton>(R.id.fab)?.alpha = if (limited) 0.62f else 1f
        list.alpha = if (limited) 0.92f else 1f
    }

    fun showStatusToast() {
        val enabled = SwitchModeManager.computeEffectiveEnabled(this)
        SwitchlyUtils.isEmergencyBypassActive(this)
        val emergencyPaused = SwitchlyUtils.isEmergencyBypassPaused(this)
        val isNfcMode = SwitchModeManager.isNfcRequired(this)

        // Reported as enabled only when the feature is enabled, NFC is not required and the bypass
        // is not paused.
        val lockActive = isNfcMode || emergencyPaused
        val statusText = if (enabled && !lockActive) {
            getString(R.string.status_function_enabled)
        } else {
            getString(R.string.status_function_disabled)
        }
        Toast.makeText(this, statusText, Toast.LENGTH_SHORT).show()
    }

    fun showProfileDialog(
        title: String,
        positiveText: String,
        initialText: String,
        onConfirm: (String) -> Unit
    ) {
        val view = layoutInflater.inflate(2131558477, null)
        val layout = view.findViewById<TextInputLayout>(2131362620)
        val input = view.findViewById<TextInputEditText>(2131362173)
        input.setText(initialText)
        // Place the cursor at the end of the prefilled text
        input.setSelection((input.text?.length ?: 0).coerceAtMost(input.length()))
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(title)
        builder.setView(view)
        // No listener is set here; DialogShowListener wires up confirmation once the dialog is
        // shown, as its buttons exist only after show.
        builder.setPositiveButton(positiveText, null)
        builder.setNegativeButton(R.string.cancel, null)
        val dialog = builder.create()
        dialog.setOnShowListener(DialogShowListener(dialog, input, layout, this, onConfirm, 0))
        input.requestFocus()
        dialog.show()
    }

    fun reloadProfiles() {
        val current = SwitchlyUtils.getProfile(this)
        val all = SwitchlyUtils.getProfiles(this)

        // The active profile is listed first
        val ordered = if (current.isNullOrEmpty()) {
            all.toList()
        } else {
            // Example: all = [A, B, C] and current = B gives [B, A, C]. Every copy of current is
            // dropped from the rest, and current is listed even if it is absent from all.
            listOf(current) + all.filter { it != current }.toList()
        }

        items.clear()
        // Refilled in place rather than replaced, since this same list was handed to the adapter.
        items.addAll(ordered)
        adapter.notifyDataSetChanged()
    }

}
