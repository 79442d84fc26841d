/*
 * Lists the stored profiles with the active one first and offers create, rename, duplicate,
 * delete, switch and lock-now actions. The items list is shared with ProfileListAdapter;
 * reloadProfiles rewrites it in place and notifies the adapter, and each action that changes
 * profiles calls it afterwards. isLimited combines switch mode, emergency bypass and NFC state.
 * When it is true, updateDimming fades the fab and list, and switch and lock-now show a status
 * toast instead of a dialog. Per-profile data lives in "cydevex_prefs" under keys found by
 * profileKeys; rename and duplicate copy those to the new name via renamedKey, and rename then
 * removes the old keys.
 */
package at.solmerel.cydevex.lite.feature.profiles

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ListView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import app.list.ClickAction
import app.util.ParcelUtils
import base.BaseActivity
import profileview.ActivityClickListener
import profileview.DialogShowListener
import profileview.ProfileListAdapter
import app.support.DispatchingItemClickListener
import theme.themeColor
import ui.applyAccentTheme
import ui.setLightStatusBar

class ManageProfilesActivity : BaseActivity() {

    lateinit var list: ListView
    lateinit var adapter: ProfileListAdapter
    /**
     * This one instance is handed to the adapter, so reloadProfiles clears and refills it rather
     * than assigning a new list.
     */
    val items = ArrayList<String>()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        window.setLightStatusBar(true)

        if (toolbar != null) ViewCompat.setOnApplyWindowInsetsListener(toolbar, null)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener(ActivityClickListener(this, 0))

        toolbar.setBackgroundColor(themeColor())

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.backgroundTintList = ColorStateList.valueOf(themeColor())

        list = findViewById(R.id.listView)
        adapter = ProfileListAdapter(this, items)
        list.adapter = adapter

        fab.setOnClickListener(ActivityClickListener(this, 1))

        list.onItemClickListener = DispatchingItemClickListener(this, 2)

        // The result of this call is discarded; the list itself is filled by the synchronous
        // reloadProfiles call below.
        lifecycleScope.launch {
            CydevexHelpers.getProfiles(this@ManageProfilesActivity)
        }

        reloadProfiles()
        updateDimming()
    }

    override fun onResume() {
        super.onResume()

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // The toolbar color is read again on each resume, so a color changed on another screen
        // while this one was paused is applied.
        toolbar.setBackgroundColor(themeColor())

        reloadProfiles()
        updateDimming()
    }

    /**
     * Returns false when the emergency bypass is active or the effective state is disabled.
     * Otherwise an NFC requirement or a paused bypass means limited. Without either, the stored
     * access flag decides, with a missing key read as true, so not limited. Example: enabled, no
     * bypass, no NFC, not paused, and the flag stored false gives limited true.
     */
    fun isLimited(): Boolean {
        val enabled = SwitchModeManager.computeEffectiveEnabled(this)
        val emergencyEnabled = CydevexHelpers.isEmergencyBypassActive(this)
        val emergencyPaused = CydevexHelpers.isEmergencyBypassPaused(this)

        if (emergencyEnabled || !enabled) return false

        val isNfcMode = SwitchModeManager.isNfcRequired(this)
        val locked = isNfcMode || (enabled && emergencyPaused)
        if (!locked) {
            // Without a lock, the stored feature-access setting decides
            return !getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                .getBoolean("feature_access_profile_switching_while_enabled", true)
        }
        // Reached only when locked is true, so this always returns true.
        return locked
    }

    fun updateDimming() {
        val limited = isLimited()
        // Limited state fades the fab more strongly (0.62) than the list (0.92); the safe call
        // skips the fab if the layout has none.
        findViewById<FloatingActionButton>(R.id.fab)?.alpha = if (limited) 0.62f else 1f
        list.alpha = if (limited) 0.92f else 1f
    }

    /**
     * The toast says enabled only when the effective state is enabled and neither NFC is required
     * nor the bypass is paused; every other mix shows the disabled text.
     */
    fun showStatusToast() {
        val enabled = SwitchModeManager.computeEffectiveEnabled(this)
        CydevexHelpers.isEmergencyBypassActive(this)
        val emergencyPaused = CydevexHelpers.isEmergencyBypassPaused(this)
        val isNfcMode = SwitchModeManager.isNfcRequired(this)

        val lockActive = isNfcMode || emergencyPaused
        val statusText = if (enabled && !lockActive) {
            getString(R.string.status_function_enabled)
        } else {
            getString(R.string.status_function_disabled)
        }
        Toast.makeText(this, statusText, Toast.LENGTH_SHORT).show()
    }

    /**
     * The positive button gets no listener when built. The dialog, the input, its layout and
     * onConfirm are handed to DialogShowListener, which is attached to run when the dialog is
     * shown.
     */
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
        builder.setPositiveButton(positiveText, null)
        builder.setNegativeButton(R.string.cancel, null)
        val dialog = builder.create()
        dialog.setOnShowListener(DialogShowListener(dialog, input, layout, this, onConfirm, 0))
        input.requestFocus()
        dialog.show()
    }

    /**
     * Example: current "Work" and profiles {"Home","Work","Study"} give ["Work","Home","Study"],
     * with the rest in getProfiles' iteration order. A current name missing from the set is still
     * listed first; a null or empty current lists the set unchanged.
     */
    fun reloadProfiles() {
        val current = CydevexHelpers.getCurrentProfile(this)
        val all = CydevexHelpers.getProfiles(this)

        // The active profile is listed first
        val ordered = if (current.isNullOrEmpty()) {
            all.toList()
        } else {
            listOf(current) + all.filter { it != current }.toList()
        }

        items.clear()
        items.addAll(ordered)
        adapter.notifyDataSetChanged()
    }

    /** The listed names, in list order (the active profile first). */
    val profileNames: List<String> get() = items

    fun refreshProfiles() = reloadProfiles()

    fun createProfile(name: String) {
        CydevexHelpers.addProfile(this, name)
        reloadProfiles()
    }

    /**
     * If addProfile reports failure, no data moves and only the list reloads. Otherwise the order
     * matters: data is copied before removeProfileData deletes the source keys. wasCurrent is read
     * before the old name leaves the set, and the current pointer moves last.
     */
    fun showRenameDialog(name: String) {
        showProfileDialog(getString(R.string.action_rename), getString(R.string.action_rename), name) { newName ->
            if (CydevexHelpers.addProfile(this, newName)) {
                copyProfileData(name, newName)
                val wasCurrent = CydevexHelpers.getCurrentProfile(this) == name
                val prefs = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
                // The set is read after addProfile, so it already holds newName; dropping the old
                // name this way leaves every other profile intact.
                prefs.edit().putStringSet("profiles", CydevexHelpers.getProfiles(this) - name).apply()
                removeProfileData(name)
                if (wasCurrent) CydevexHelpers.setCurrentProfile(this, newName)
            }
            reloadProfiles()
        }
    }

    fun showDuplicateDialog(name: String) {
        // The suggested name comes from profile_copy_name with the source name. The source keeps
        // its data, and the copy receives data only when addProfile succeeds.
        showProfileDialog(getString(R.string.action_duplicate), getString(R.string.action_duplicate), getString(R.string.profile_copy_name, name)) { newName ->
            if (CydevexHelpers.addProfile(this, newName)) copyProfileData(name, newName)
            reloadProfiles()
        }
    }

    fun showDeleteDialog(name: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.profile_delete_title, name))
            .setMessage(R.string.profile_delete_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.action_delete, ClickAction(7, this, name))
            .show()
    }

    /**
     * When limited, a status toast replaces the dialog. On confirm the current profile is set,
     * ParcelUtils reconciles state, and the reload moves the new profile to the top.
     */
    fun confirmSwitchToProfileItem(name: String) {
        if (isLimited()) {
            showStatusToast()
            return
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.profile_switch_title, name))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.action_switch_to) { _, _ ->
                CydevexHelpers.setCurrentProfile(this, name)
                ParcelUtils.reconcileOnStartup(this)
                reloadProfiles()
            }
            .show()
    }

    fun confirmLockNow(name: String) {
        // Locking another profile switches to it, which is limited like any switch.
        if (name != CydevexHelpers.getCurrentProfile(this) && isLimited()) {
            showStatusToast()
            return
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.profile_lock_now_title, name))
            .setMessage(R.string.profile_lock_now_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.menu_lock_now) { _, _ ->
                CydevexHelpers.setCurrentProfile(this, name)
                // The profile is made current before enabling. Dimming is refreshed after the
                // reload because the enabled state feeds isLimited.
                SwitchModeManager.setEnabled(this, true, true)
                ParcelUtils.reconcileOnStartup(this)
                reloadProfiles()
                updateDimming()
            }
            .show()
    }

    /** The stored keys that belong to a profile: its app sets, mode, auto-block and per-app limits. */
    private fun profileKeys(name: String): List<String> {
        val ruleKey = ParcelUtils.toPreferenceKey(name)
        val own = setOf(
            CydevexHelpers.blockedAppsKey(name),
            CydevexHelpers.allowedAppsKey(name),
            CydevexHelpers.autoBlockKnownAppsKey(name),
            "auto_block_new_apps_$name",
            "profile_rule_mode__$ruleKey",
            "profile_rule_allow_essentials__$ruleKey",
        )
        // Only keys with a stored value can match: an exact key from the set above, or any key
        // containing "__name__". For "Home", "limit__Home__pkg" matches, but "__HomeX__" does not.
        return getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).all.keys.filter { key ->
            key in own || key.contains("__${name}__")
        }
    }

    /**
     * Three cases: "x__Home__y" becomes "x__Work__y". A key ending in "__" plus the preference
     * form of the old name gets that of the new name. Any other key has a trailing raw name
     * swapped, e.g. "auto_block_new_apps_Home" to "auto_block_new_apps_Work". Where the key does
     * not end in the old name, removeSuffix leaves it whole and the new name is just appended.
     */
    private fun renamedKey(key: String, from: String, to: String): String {
        val ruleFrom = "__" + ParcelUtils.toPreferenceKey(from)
        return when {
            key.contains("__${from}__") -> key.replace("__${from}__", "__${to}__")
            key.endsWith(ruleFrom) -> key.removeSuffix(ruleFrom) + "__" + ParcelUtils.toPreferenceKey(to)
            else -> key.removeSuffix(from) + to
        }
    }

    /**
     * Values come from one snapshot of all stored entries and go through a single editor, applied
     * asynchronously once at the end. Values of other types, or null, are skipped, and sets keep
     * only their String elements.
     */
    private fun copyProfileData(from: String, to: String) {
        val prefs = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE)
        val all = prefs.all
        val editor = prefs.edit()
        for (key in profileKeys(from)) {
            val target = renamedKey(key, from, to)
            when (val value = all[key]) {
                is String -> editor.putString(target, value)
                is Int -> editor.putInt(target, value)
                is Long -> editor.putLong(target, value)
                is Boolean -> editor.putBoolean(target, value)
                is Float -> editor.putFloat(target, value)
                is Set<*> -> editor.putStringSet(target, value.filterIsInstance<String>().toSet())
            }
        }
        editor.apply()
    }

    /**
     * Removes every key profileKeys finds for the name, using the same matching as the copy, so
     * rename clears exactly what it copied.
     */
    private fun removeProfileData(name: String) {
        val editor = getSharedPreferences("cydevex_prefs", Context.MODE_PRIVATE).edit()
        profileKeys(name).forEach { editor.remove(it) }
        editor.apply()
    }
}
