/*
 * Shows the NFC tags stored through CydevexPrefs in a RecyclerView and lets the user pair new
 * tags, sort, select and remove them. reloadTags is the single refresh path. It reads the sort
 * choice, sorts the tags, trims the selection to tags still present, refills the adapter's row
 * list in place, and then updates the sort label, the empty text and the options menu. Row clicks,
 * dialogs and pairing results go to handler objects built in onCreate; each gets this activity, so
 * it can reach its fields and reload. Selection mode ends on back, when a reload leaves nothing
 * selected, or after removing the selected tags.
 */
package at.solmerel.cydevex.lite.feature.settings

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.SignInCallback
import app.cydevex.mode.CydevexPrefs
import app.cydevex.tasks.SortMode
import app.cydevex.mode.TagMeta
import app.handlers.ItemSortComparator
import app.handlers.ManageTagsResultCallback
import app.handlers.PairedTagDialogHandler
import app.handlers.PairedTagItemHandler
import app.inbox.ItemListAdapter
import app.support.StatsLambda
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import java.text.NumberFormat
import java.text.ParsePosition
import ui.applyAccentTheme

/** Paired NFC tags: pair (writable or read-only), list, sort, edit, select and unlink. */
class ManagePairedTagsActivity : AppCompatActivity() {
    /**
     * UIDs of the selected rows in insertion order. Because this is a set, selecting a tag twice
     * keeps only one entry.
     */
    val selectedUids = LinkedHashSet<String>()
    var selectionMode = false
    var adapter: ItemListAdapter? = null
    var pairedTags: List<TagMeta> = emptyList()
    /** 0 oldest first, 1 newest first, 2 by name (ItemSortComparator). */
    var sortField = 1

    /**
     * Both launchers are registered in onCreate, before the activity starts, as the
     * activity-result API requires. ManageTagsResultCallback kind 0 serves the writable launcher
     * and kind 1 the read-only one.
     */
    lateinit var writableLauncher: ActivityResultLauncher<android.content.Intent>
    lateinit var readOnlyLauncher: ActivityResultLauncher<android.content.Intent>
    private lateinit var sortLabel: TextView
    private lateinit var emptyText: View

    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_paired_tags)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Navigation goes through onBackPressed, so the override below can leave selection mode
        // before closing the screen.
        toolbar.setNavigationOnClickListener {
            @Suppress("DEPRECATION")
            onBackPressed()
        }

        writableLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ManageTagsResultCallback(this, 0))
        readOnlyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ManageTagsResultCallback(this, 1))

        // The adapter gets a lambda that reads selectionMode on each call, so rows follow the flag
        // without rebuilding the adapter. The casts rely on the handler objects implementing these
        // function types.
        @Suppress("UNCHECKED_CAST")
        val tagAdapter = ItemListAdapter(
            { selectionMode },
            PairedTagItemHandler(this, 0) as (TagMeta) -> Boolean,
            PairedTagDialogHandler(this, 1) as (TagMeta, Boolean) -> Unit,
            PairedTagItemHandler(this, 1) as (TagMeta) -> Unit,
            PairedTagItemHandler(this, 2) as (TagMeta) -> Unit,
        )
        adapter = tagAdapter
        val list = findViewById<RecyclerView>(R.id.rvTags)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = tagAdapter

        sortLabel = findViewById(R.id.tvSortLabel)
        sortLabel.setOnClickListener { showSortDialog() }
        emptyText = findViewById(R.id.tvTagsEmpty)
        findViewById<FloatingActionButton>(R.id.fabPairTag).setOnClickListener { showPairDialog() }
        // This first load needs the adapter assigned above, because reloadTags returns before
        // filling rows while it is null.
        reloadTags()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up tags paired or changed in the screens launched from
        // here.
        reloadTags()
    }

    /** The UIDs of the listed tags (the remove-all confirm unlinks each). */
    val pairedIds: List<String> get() = pairedTags.map { it.uid }

    fun refreshTags() = reloadTags()

    /** Empty state and menu follow the list. */
    fun updateView() {
        emptyText.visibility = if (pairedTags.isEmpty()) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    /** Reads the paired tags again, sorted, into the list. */
    fun reloadTags() {
        // The stored sort mode wins, and the current field is only the fallback, so a first run
        // shows newest first (1).
        sortField = getSharedPreferences("cydevex_prefs", MODE_PRIVATE).getInt("paired_tags_sort_mode", sortField)
        pairedTags = CydevexPrefs.listNfcTags(this).sortedWith(ItemSortComparator(sortField))
        // Drops selected UIDs whose tags are gone. For example, selecting A and B and then
        // unlinking B leaves {A}.
        selectedUids.retainAll(pairedTags.map { it.uid }.toSet())
        if (selectedUids.isEmpty()) selectionMode = false
        val tagAdapter = adapter ?: return
        @Suppress("UNCHECKED_CAST")
        val rows = tagAdapter.formatter as ArrayList<TagMeta>
        rows.clear()
        rows.addAll(pairedTags)
        tagAdapter.notifyDataSetChanged()
        updateSortLabel()
        updateView()
    }

    fun updateSortLabel() {
        // sortField must stay within 0..2 to index SORT_LABELS.
        sortLabel.text = getString(R.string.tags_sort_label, getString(SORT_LABELS[sortField]))
    }

    private fun showSortDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.tags_sort_title)
            .setSingleChoiceItems(SORT_LABELS.map { getString(it) }.toTypedArray(), sortField) { d, which ->
                SignInCallback(4, SortMode.entries, this).invoke(which, d)
            }
            .show()
    }

    /** Writable or read-only pairing; PairedTagDialogHandler kind 0 starts the waiting screen. */
    private fun showPairDialog() {
        val handler = PairedTagDialogHandler(this, 0)
        // lateinit lets the item listener refer to the dialog being built from it; the dialog is
        // assigned before any item can be clicked.
        lateinit var dialog: AlertDialog
        dialog = AlertDialog.Builder(this)
            .setTitle(R.string.tags_pair_title)
            .setItems(arrayOf(getString(R.string.tag_access_write), getString(R.string.tag_access_read))) { _, which ->
                handler.invoke(which, dialog)
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is rebuilt through invalidateOptionsMenu in updateView. Selection mode offers
        // only removing the selected tags; otherwise remove-all appears only when at least one tag
        // is listed.
        if (selectionMode) {
            menu.add(0, MENU_REMOVE_SELECTED, 0, R.string.tags_remove_selected)
        } else if (pairedTags.isNotEmpty()) {
            menu.add(0, MENU_REMOVE_ALL, 0, R.string.tags_remove_all)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val all = item.itemId == MENU_REMOVE_ALL
        if (!all && item.itemId != MENU_REMOVE_SELECTED) return super.onOptionsItemSelected(item)
        // The confirm text counts the affected tags; for example, three selected tags choose the
        // plural form for 3.
        val count = if (all) pairedTags.size else selectedUids.size
        AlertDialog.Builder(this)
            .setTitle(if (all) R.string.tags_remove_all else R.string.tags_remove_selected)
            .setMessage(resources.getQuantityString(R.plurals.tags_remove_confirm, count, count))
            .setPositiveButton(R.string.btn_ok, if (all) StatsLambda(this, 4) else DialogInterface.OnClickListener { _, _ ->
                selectedUids.forEach { CydevexPrefs.removeNfcTag(this, it) }
                // Clearing the selection and leaving selection mode before reloadTags means the
                // menu rebuilt by the reload offers remove-all again.
                selectedUids.clear()
                selectionMode = false
                reloadTags()
            })
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
        return true
    }

    override fun onBackPressed() {
        // Back first ends selection mode, and only a second back closes the screen.
        if (selectionMode) {
            selectedUids.clear()
            selectionMode = false
            reloadTags()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    companion object {
        const val REQUEST = 0
        private const val MENU_REMOVE_SELECTED = 1
        private const val MENU_REMOVE_ALL = 2
        private val SORT_LABELS = intArrayOf(R.string.history_filter_sort_oldest, R.string.history_filter_sort_newest, R.string.sort_name)

        /** A typed limit: -1 when empty, -2 when not a whole number of at least 1, else the number. */
        @JvmStatic
        fun parseLimit(max: Int, raw: String?): Int {
            val text = raw?.trim().orEmpty()
            if (text.isEmpty()) return -1
            // Tries a locale-aware integer parse that must consume the whole text, then a plain
            // Long parse. For example, "12" gives 12 and "0" gives -2. "12abc" stops at index 2,
            // so both parses fail and the result is -2; "1.5" stops at the point and also gives
            // -2. In an English locale "1,000" gives 1000, and "3000000000" is capped at
            // Int.MAX_VALUE below.
            val value = runCatching { ParsePosition(0).let { p -> NumberFormat.getIntegerInstance().parse(text, p)?.takeIf { p.index == text.length }?.toLong() } }.getOrNull()
                ?: text.toLongOrNull() ?: return -2
            if (value < 1) return -2
            // Values above [max] pass; the save clamps them to 1..max.
            return value.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        }

        /** Tints the editor's limit fields and its name and note fields with [accent]. */
        @JvmStatic
        fun bindTagFields(activity: ManagePairedTagsActivity, dailyLayout: TextInputLayout, accent: Int, cooldownLayout: TextInputLayout, nameInput: EditText, noteInput: EditText) {
            // The hint colour of both limit layouts and the background of the name and note fields
            // share one tint, while the box strokes take the raw colour.
            val tint = ColorStateList.valueOf(accent)
            for (layout in listOf(dailyLayout, cooldownLayout)) {
                layout.boxStrokeColor = accent
                layout.hintTextColor = tint
            }
            for (field in listOf(nameInput, noteInput)) field.backgroundTintList = tint
        }
    }
}
