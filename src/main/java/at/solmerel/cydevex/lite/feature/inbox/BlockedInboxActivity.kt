/*
 * Lists blocked notification events, filtered to one package or all of them and sorted by time.
 * allEvents holds everything loaded, and updateViews derives shownEvents from it, then refreshes
 * the subtitle and menu. The filter and sort order are kept in the inbox prefs, restored in
 * onCreate, and events are reloaded on every resume. Selection is tracked by each event's storage
 * line. Item clicks, long presses and dialog buttons are delegated to numbered helpers that call
 * back into these public members.
 */
package at.solmerel.cydevex.lite.feature.inbox

import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cydevex.mode.BlockedNotificationEvent
import app.cydevex.mode.SwitchModeManager
import app.inbox.InboxDialogClickListener
import app.inbox.InboxItemAction
import app.inbox.InboxLazyProvider
import app.inbox.ItemListAdapter
import app.process.InitTask
import app.support.DialogClickListener
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.DateFormat
import kotlin.jvm.internal.Ref

/**
 * The notifications that NotificationBlockerService held back: filter by app, sort by time,
 * details on tap, select with a long press to delete, clear all.
 */
@Suppress("UNCHECKED_CAST")
class BlockedInboxActivity : AppCompatActivity() {
    lateinit var toolbar: MaterialToolbar
    lateinit var recycler: RecyclerView
    private lateinit var emptyText: TextView
    /**
     * InboxLazyProvider 1 supplies the prefs on first access, and that same instance is reused
     * afterwards.
     */
    private val prefsLazy = lazy(InboxLazyProvider(this, 1))
    val prefs: SharedPreferences get() = prefsLazy.value as SharedPreferences
    /**
     * InitTask 100 builds the formatter the first time dateFormat is read.
     */
    val dateFormat: Lazy<DateFormat> = lazy { InitTask(DATE_FORMAT_TASK)() as DateFormat }
    var selectionMode = false
    val selectedIds = LinkedHashSet<String>()
    var appFilter: String? = null
    var newestFirst = true
    /**
     * This is a second name for newestFirst: both read and write the same value.
     */
    var sortNewest: Boolean
        get() = newestFirst
        set(value) { newestFirst = value }
    var allEvents: List<BlockedNotificationEvent> = emptyList()
    /**
     * The adapter keeps this exact list, so it is only ever cleared and refilled, never replaced.
     */
    private val shownEvents = ArrayList<BlockedNotificationEvent>()
    private lateinit var adapter: ItemListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_inbox)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        recycler = findViewById(R.id.inboxList)
        emptyText = findViewById(R.id.inboxEmpty)
        appFilter = prefs.getString("blocked_inbox_app_filter", null)
        newestFirst = prefs.getBoolean("blocked_inbox_sort_newest", true)
        // The casts check only the function interface, not its parameter or return types, so each
        // helper must really take and return what is named here.
        adapter = ItemListAdapter(
            shownEvents,
            InboxLazyProvider(this, 0) as () -> Boolean,
            InboxItemAction(this, 0) as (BlockedNotificationEvent) -> Boolean,
            InboxItemAction(this, 1) as (BlockedNotificationEvent) -> Unit,
            InboxItemAction(this, 2) as (BlockedNotificationEvent) -> Unit,
        )
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // Back first leaves selection mode, and closes the screen only when selection mode is off.
        onBackPressedDispatcher.addCallback(this) {
            if (selectionMode) endSelection() else finish()
        }
        loadEvents()
        updateViews()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so the first open loads and draws twice.
        refreshEvents()
    }

    fun loadEvents() {
        allEvents = ParcelUtils.getBlockedInboxEvents(this)
        // Keys of events that are gone are dropped, so the selection count in the subtitle only
        // counts events that still exist.
        selectedIds.retainAll(allEvents.map { eventKey(it) }.toSet())
    }

    fun refreshEvents() {
        loadEvents()
        updateViews()
    }

    fun refreshList() = updateViews()

    fun updateViews() {
        // A null or blank filter shows every event; otherwise only events whose package matches
        // exactly are shown.
        val filtered = allEvents.filter { appFilter.isNullOrBlank() || it.pkg == appFilter }
        shownEvents.clear()
        // Kotlin's sorts are stable, so events with the same time keep their stored order in both
        // directions.
        shownEvents.addAll(if (newestFirst) filtered.sortedByDescending { it.timeMillis } else filtered.sortedBy { it.timeMillis })
        adapter.notifyDataSetChanged()
        emptyText.visibility = if (shownEvents.isEmpty()) View.VISIBLE else View.GONE
        // The selection count takes priority over the filter's app label, and with neither active
        // the subtitle is cleared.
        toolbar.subtitle = when {
            selectionMode -> resources.getQuantityString(R.plurals.inbox_selected_count, selectedIds.size, selectedIds.size)
            !appFilter.isNullOrBlank() -> appLabel(appFilter!!)
            else -> null
        }
        // Menu visibility depends on the state just changed, so the menu is prepared again.
        invalidateOptionsMenu()
    }

    /** While protection is locked to NFC, the inbox can be read but not emptied. */
    fun isReadOnly(): Boolean = SwitchModeManager.isLocked(this)

    /**
     * A long press starts selection with this event alone, and any earlier selection is dropped.
     */
    fun startSelection(event: BlockedNotificationEvent) {
        selectionMode = true
        selectedIds.clear()
        selectedIds.add(eventKey(event))
        updateViews()
    }

    private fun endSelection() {
        selectionMode = false
        selectedIds.clear()
        updateViews()
    }

    /**
     * Falls back to the package name when the app can't be found.
     */
    fun appLabel(pkg: String): String = runCatching {
        packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).toString()
    }.getOrDefault(pkg)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_blocked_inbox, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_inbox_delete_selected).isVisible = selectionMode
        menu.findItem(R.id.action_inbox_filter).isVisible = !selectionMode
        // The sort item names the order it will switch to, so Oldest is shown while newest-first
        // is on.
        menu.findItem(R.id.action_inbox_sort).setTitle(if (newestFirst) R.string.inbox_sort_oldest else R.string.inbox_sort_newest)
        menu.findItem(R.id.action_inbox_clear_filter).isVisible = !selectionMode && !appFilter.isNullOrBlank()
        // Clear all is offered only outside selection mode, when there are events to clear, and
        // when the inbox is not read-only.
        menu.findItem(R.id.action_inbox_clear_all).isVisible = !selectionMode && allEvents.isNotEmpty() && !isReadOnly()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
            R.id.action_inbox_filter -> showFilterDialog()
            // Switching to oldest-first is handled here, while switching back to newest-first is
            // left to InboxLazyProvider 3.
            R.id.action_inbox_sort -> if (newestFirst) {
                newestFirst = false
                prefs.edit { putBoolean("blocked_inbox_sort_newest", false) }
                refreshList()
            } else {
                InboxLazyProvider(this, 3)()
            }
            R.id.action_inbox_clear_filter -> InboxLazyProvider(this, 2)()
            R.id.action_inbox_clear_all -> MaterialAlertDialogBuilder(this)
                .setMessage(R.string.inbox_clear_all_confirm)
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.inbox_clear_all, InboxDialogClickListener(this, 1))
                .show()
            R.id.action_inbox_delete_selected -> MaterialAlertDialogBuilder(this)
                .setMessage(resources.getQuantityString(R.plurals.inbox_delete_selected_confirm, selectedIds.size, selectedIds.size))
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.inbox_delete) { dialog, which ->
                    InboxDialogClickListener(this, 2).onClick(dialog, which)
                    // This runs after the delete listener, so the selection always ends and the
                    // list is redrawn.
                    endSelection()
                }
                .show()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Choose the app to show; Cancel restores the filter and order the dialog opened with. */
    private fun showFilterDialog() {
        // Packages are made distinct and ordered by lowercase label. The labels array keeps that
        // order after the all-apps entry at index 0.
        val packages = allEvents.map { it.pkg }.distinct().sortedBy { appLabel(it).lowercase() }
        val labels = arrayOf(getString(R.string.inbox_all_apps)) + packages.map { appLabel(it) }
        // indexOf gives -1 for no filter or for a package no longer present, so checked becomes 0,
        // the all-apps entry. A filter equal to the third package gives 3.
        val checked = packages.indexOf(appFilter) + 1
        // These refs snapshot the filter and order when the dialog opens, so DialogClickListener 3
        // can restore them on Cancel after picks have already been applied.
        val previousFilter = Ref.ObjectRef<String?>().apply { element = appFilter }
        val previousSort = Ref.BooleanRef().apply { element = newestFirst }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.inbox_filter)
            .setSingleChoiceItems(labels, checked) { _, which ->
                appFilter = if (which == 0) null else packages[which - 1]
                // Each pick is saved and applied at once, so OK only closes the dialog.
                prefs.edit {
                    if (appFilter == null) remove("blocked_inbox_app_filter") else putString("blocked_inbox_app_filter", appFilter)
                }
                refreshList()
            }
            .setPositiveButton(R.string.action_ok, null)
            .setNeutralButton(R.string.inbox_reset, InboxDialogClickListener(this, 0))
            .setNegativeButton(R.string.action_cancel, DialogClickListener(this, previousFilter, previousSort, 3))
            .show()
    }

    companion object {
        /** Read by InitTask before it builds the inbox's date format. */
        @JvmField val initToken = Any()
        // Any InitTask id past its numbered tasks builds the short date-time format.
        private const val DATE_FORMAT_TASK = 100

        /**
         * The storage line serves as the event's identity, so events whose stored lines are equal
         * share one key and are selected together.
         */
        @JvmStatic
        fun eventKey(event: BlockedNotificationEvent): String = event.toStorageLine()

        /**
         * A null value prints as empty: for example, Title with null gives "Title: ".
         */
        @JvmStatic
        fun detailLine(label: String, value: String?): String = "$label: ${value.orEmpty()}"
    }
}
