/*
 * Builds a searchable FAQ list and redraws it on every change to the search text. onCreate
 * assembles two lists of section headers (ChartSegment) and questions (FaqQuestion), merges them
 * into items with repeated questions dropped, and then shows the result through applyFilter.
 * applyFilter derives the visible rows from items without changing it and installs a fresh
 * AppViewHolder on each call. The search field, the clear button, adapter clicks and
 * onSupportNavigateUp all route back into it. selectedFolderId is the only other state it reads,
 * and onSupportNavigateUp clears it to return to the summary view.
 */
package at.solmerel.cydevex.lite.feature.faq

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.solmerel.cydevex.lite.R
import base.BaseActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import faqlist.AppViewHolder
import faqlist.ChartSegment
import faqlist.FaqItem
import faqlist.FaqQuestion
import faqlist.StatsLambda
import java.util.ArrayList
import java.util.LinkedHashSet
import theme.themeColor
import ui.applyAccentTheme
import ui.setLightStatusBar

/**
 * Searchable FAQ screen. Without a search query it shows one summary row per section;
 * a selected section shows only that section's questions.
 */
class FaqActivity : BaseActivity() {

    lateinit var toolbar: MaterialToolbar
    lateinit var recycler: RecyclerView
    lateinit var searchInput: TextInputEditText
    lateinit var emptyState: View
    lateinit var emptyTitle: TextView
    lateinit var emptyBody: TextView
    lateinit var clearSearchButton: MaterialButton

    /**
     * Holds the merged headers and questions in display order. It is assigned near the end of
     * onCreate, so an applyFilter call before that point sees the empty list.
     */
    var items: List<FaqItem> = emptyList()
    /** The selected section (folder), by its title; null shows the overview. */
    var selectedFolderId: String? = null

    companion object {
        /**
         * Picks the summary icon for a section from keywords in its title.
         */
        private fun headerIconRes(title: String?): Int? {
            // Checks run top to bottom and the first hit wins, so branch order matters. "Backup &
            // Restore" lowercases to "backup & restore" and gets ic_restore, while a title holding
            // both "tag" and "widget" gets ic_nfc_tag. A null title becomes "" and falls through
            // to ic_info.
            val text = title.orEmpty().lowercase()
            return when {
                text.contains("nfc") || text.contains("tag") -> R.drawable.ic_nfc_tag
                text.contains("profile") || text.contains("profil") -> R.drawable.ic_profiles
                text.contains("permission") || text.contains("berecht") -> R.drawable.ic_permissions
                text.contains("backup") || text.contains("restore") -> R.drawable.ic_restore
                text.contains("premium") -> R.drawable.ic_lock
                text.contains("privacy") || text.contains("dat") -> R.drawable.ic_privacy
                text.contains("widget") || text.contains("tile") || text.contains("shortcut") -> R.drawable.ic_widget
                else -> R.drawable.ic_info
            }
        }

        /**
         * These helpers are declared as FaqActivity extensions inside the companion so they can
         * resolve string resources through the activity; each appends one item to target.
         */
        private fun FaqActivity.addHeader(target: MutableList<FaqItem>, @StringRes titleRes: Int) {
            target += ChartSegment(
                title = getString(titleRes)
            )
        }

        private fun FaqActivity.addQuestion(
            target: MutableList<FaqItem>,
            @StringRes questionRes: Int,
            @StringRes answerRes: Int,
            @DrawableRes iconRes: Int?
        ) {
            // Question and answer are resolved to text here, so search and deduplication work on
            // the strings as displayed.
            target += FaqQuestion(
                question = getString(questionRes),
                answer = getString(answerRes),
                iconRes = iconRes
            )
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    /**
     * applyAccentTheme runs before super.onCreate and setContentView, so whatever it applies is
     * already in place when the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applyAccentTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        toolbar = findViewById(R.id.faqToolbar)
        window.setLightStatusBar(true)

        // Passing null removes any insets listener set on the toolbar, leaving it to the view's
        // own inset handling.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, null)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The navigation icon is wired to onSupportNavigateUp, so tapping it goes through the
        // section-aware handling there.
        toolbar.setNavigationOnClickListener { onSupportNavigateUp() }
        toolbar.setBackgroundColor(themeColor())

        recycler = findViewById(R.id.faqRecycler)
        searchInput = findViewById(R.id.faqSearchInput)
        emptyState = findViewById(R.id.faqEmptyState)
        emptyTitle = findViewById(R.id.faqEmptyTitle)
        emptyBody = findViewById(R.id.faqEmptyBody)
        clearSearchButton = findViewById(R.id.btnClearSearch)

        emptyTitle.text = getString(R.string.faq_empty_title)
        emptyBody.text = getString(R.string.faq_empty_body)
        // Clearing the text fires the text-changed listener below, which reruns applyFilter with
        // an empty query.
        clearSearchButton.setOnClickListener { searchInput.setText("") }
        recycler.layoutManager = LinearLayoutManager(this)

        // Every edit refilters the list, including the programmatic setText calls from the clear
        // button and from adapter clicks.
        searchInput.addTextChangedListener { editable ->
            applyFilter(editable?.toString().orEmpty())
        }

        // There are two source lists: beginner is kept whole, and appUsage only contributes
        // questions whose text is not already present.
        val beginner = mutableListOf<FaqItem>()
        val appUsage = mutableListOf<FaqItem>()

        addHeader(beginner, R.string.faq_section_getting_started)
        addQuestion(beginner, R.string.faq_q_enable, R.string.faq_a_enable, R.drawable.ic_power)
        addQuestion(beginner, R.string.faq_q_all_managed, R.string.faq_a_all_managed, R.drawable.ic_home)
        addQuestion(beginner, R.string.faq_q_default_profile, R.string.faq_a_default_profile, R.drawable.ic_nfc_tag)
        addHeader(beginner, R.string.faq_section_triggers_shortcuts)
        addQuestion(beginner, R.string.faq_q_shortcut, R.string.faq_a_shortcut, R.drawable.ic_key)
        addQuestion(beginner, R.string.faq_q_widget, R.string.faq_a_widget, R.drawable.ic_widget)
        addQuestion(beginner, R.string.faq_q_permissions_tile, R.string.faq_a_permissions_dashboard, R.drawable.ic_dashboard)
        addQuestion(beginner, R.string.faq_q_tile, R.string.faq_a_tile, R.drawable.ic_quick_settings)
        addHeader(beginner, R.string.faq_section_nfc_tags)
        addQuestion(beginner, R.string.faq_q_nfc_intro, R.string.faq_a_nfc_intro, R.drawable.ic_nfc_tag)
        addQuestion(beginner, R.string.faq_q_nfc_setup, R.string.faq_a_nfc_setup, R.drawable.ic_permissions)
        addHeader(beginner, R.string.faq_section_volume_backup)
        addQuestion(beginner, R.string.faq_q_volume, R.string.faq_a_volume, R.drawable.ic_privacy)
        addHeader(beginner, R.string.faq_section_permissions_compatibility)
        addQuestion(beginner, R.string.faq_q_permissions, R.string.faq_a_permissions, R.drawable.ic_restore)
        addQuestion(beginner, R.string.faq_q_bluetooth, R.string.faq_a_bluetooth, R.drawable.ic_backup)
        addHeader(beginner, R.string.faq_section_help_privacy)
        addQuestion(beginner, R.string.faq_q_share_help, R.string.faq_a_share_help, R.drawable.ic_lock)
        addQuestion(beginner, R.string.faq_q_privacy, R.string.faq_a_privacy, R.drawable.ic_lock)

        addHeader(appUsage, R.string.faq_section_basics)
        addQuestion(appUsage, R.string.faq_q_enable, R.string.faq_a_enable, R.drawable.ic_power)
        addQuestion(appUsage, R.string.faq_q_all_managed, R.string.faq_a_all_managed, R.drawable.ic_home)
        addQuestion(appUsage, R.string.faq_q_create_profile, R.string.faq_a_create_profile, R.drawable.ic_create)
        addQuestion(appUsage, R.string.faq_q_edit_profile, R.string.faq_a_edit_profile, R.drawable.ic_create)
        addHeader(appUsage, R.string.faq_section_setup)
        addQuestion(appUsage, R.string.faq_q_nfc_write_guided, R.string.faq_a_nfc_write_guided, R.drawable.ic_nfc_tag)
        addQuestion(appUsage, R.string.faq_q_default_profile, R.string.faq_a_default_profile, R.drawable.ic_nfc_tag)
        addQuestion(appUsage, R.string.faq_q_nfc_write_manual, R.string.faq_a_nfc_write_manual, R.drawable.ic_settings)
        addQuestion(appUsage, R.string.faq_q_nfc_setup, R.string.faq_a_nfc_setup, R.drawable.ic_permissions)
        addQuestion(appUsage, R.string.faq_q_tile_setup, R.string.faq_a_tile_setup, R.drawable.ic_quick_settings)
        addHeader(appUsage, R.string.faq_section_widgets)
        addQuestion(appUsage, R.string.faq_q_widget, R.string.faq_a_widget, R.drawable.ic_widget)
        addQuestion(appUsage, R.string.faq_q_shortcut_setup, R.string.faq_a_shortcut_setup, R.drawable.ic_settings)
        addQuestion(appUsage, R.string.faq_q_app_shortcuts, R.string.faq_a_app_shortcuts, R.drawable.ic_apps)
        addQuestion(appUsage, R.string.faq_q_widget_setup, R.string.faq_a_widget_setup, R.drawable.ic_settings)
        addQuestion(appUsage, R.string.faq_q_permissions_setup, R.string.faq_a_permissions_setup, R.drawable.ic_permissions)
        addQuestion(appUsage, R.string.faq_q_data_usage, R.string.faq_a_data_usage, R.drawable.ic_privacy)
        addHeader(appUsage, R.string.faq_section_notifications)
        addQuestion(appUsage, R.string.faq_q_notification_listener, R.string.faq_a_notification_listener, R.drawable.ic_notifications_filled)
        addHeader(appUsage, R.string.faq_section_customization)
        addQuestion(appUsage, R.string.faq_q_appcolor, R.string.faq_a_appcolor, R.drawable.ic_palette)
        addQuestion(appUsage, R.string.faq_q_volume_levels, R.string.faq_a_volume_levels, R.drawable.ic_volume)
        addQuestion(appUsage, R.string.faq_q_import_backup, R.string.faq_a_import_backup, R.drawable.ic_import_export)
        addQuestion(appUsage, R.string.faq_q_theme, R.string.faq_a_theme, R.drawable.ic_theme)
        addHeader(appUsage, R.string.faq_section_shortcuts)
        addQuestion(appUsage, R.string.faq_q_widget_resize, R.string.faq_a_widget_resize, R.drawable.ic_widget)
        addQuestion(appUsage, R.string.faq_q_home_screen, R.string.faq_a_home_screen, R.drawable.ic_home)
        addQuestion(appUsage, R.string.faq_q_widget_refresh, R.string.faq_a_widget_refresh, R.drawable.ic_widget)
        addQuestion(appUsage, R.string.faq_q_shortcut_pin, R.string.faq_a_shortcut_pin, R.drawable.ic_key)
        addHeader(appUsage, R.string.faq_section_advanced)
        addQuestion(appUsage, R.string.faq_q_activity_recognition, R.string.faq_a_activity_recognition, R.drawable.ic_permissions)
        addQuestion(appUsage, R.string.faq_q_profile_rules, R.string.faq_a_profile_rules, R.drawable.ic_create)
        addQuestion(appUsage, R.string.faq_q_nfc_custom_instructions, R.string.faq_a_nfc_custom_instructions, R.drawable.ic_key)
        addQuestion(appUsage, R.string.faq_q_problem_banners, R.string.faq_a_problem_banners, R.drawable.ic_help)
        addQuestion(appUsage, R.string.faq_q_troubleshooting, R.string.faq_a_troubleshooting, R.drawable.ic_help)
        addQuestion(appUsage, R.string.faq_q_default_home, R.string.faq_a_default_home, R.drawable.ic_home)
        addQuestion(appUsage, R.string.faq_q_all_managed_details, R.string.faq_a_all_managed_details, R.drawable.ic_home)
        addQuestion(appUsage, R.string.faq_q_battery_optimization, R.string.faq_a_battery_optimization, R.drawable.ic_settings)
        addQuestion(appUsage, R.string.faq_q_quick_share, R.string.faq_a_quick_share, R.drawable.ic_share)
        addHeader(appUsage, R.string.faq_section_automation)
        addQuestion(appUsage, R.string.faq_q_nfc_instruction_style, R.string.faq_a_nfc_instruction_style, R.drawable.ic_create)
        addQuestion(appUsage, R.string.faq_q_bluetooth_devices, R.string.faq_a_bluetooth_devices, R.drawable.ic_bluetooth)
        addQuestion(appUsage, R.string.faq_q_uninstall_protection, R.string.faq_a_uninstall_protection, R.drawable.ic_permissions)
        addQuestion(appUsage, R.string.faq_q_privacy_data, R.string.faq_a_privacy_data, R.drawable.ic_privacy)
        addHeader(appUsage, R.string.faq_section_device)
        addQuestion(appUsage, R.string.faq_q_toolbar_color, R.string.faq_a_toolbar_color, R.drawable.ic_tune)
        addQuestion(appUsage, R.string.faq_q_device_compatibility, R.string.faq_a_device_compatibility, R.drawable.ic_phone)
        addHeader(appUsage, R.string.faq_section_security)
        addQuestion(appUsage, R.string.faq_q_unlock, R.string.faq_a_unlock, R.drawable.ic_privacy)
        addHeader(appUsage, R.string.faq_section_permissions_compatibility)
        addQuestion(appUsage, R.string.faq_q_permissions, R.string.faq_a_permissions, R.drawable.ic_restore)
        addQuestion(appUsage, R.string.faq_q_bluetooth, R.string.faq_a_bluetooth, R.drawable.ic_backup)
        addQuestion(appUsage, R.string.faq_q_backup_location, R.string.faq_a_backup_location, R.drawable.ic_import_export)
        addHeader(appUsage, R.string.faq_section_help_privacy)
        addQuestion(appUsage, R.string.faq_q_share_help, R.string.faq_a_share_help, R.drawable.ic_lock)
        addQuestion(appUsage, R.string.faq_q_premium_features, R.string.faq_a_premium_features, R.drawable.ic_lock)
        addQuestion(appUsage, R.string.faq_q_privacy, R.string.faq_a_privacy_details, R.drawable.ic_lock)
        addHeader(appUsage, R.string.faq_section_support)
        addQuestion(appUsage, R.string.faq_q_quick_share_import, R.string.faq_a_quick_share_import, R.drawable.ic_share)
        // seen holds each question's trimmed, lower-cased text, so two questions that differ only
        // in case or surrounding spaces count as one.
        val combined = ArrayList<FaqItem>(beginner.size + appUsage.size)
        val seen = LinkedHashSet<String>()
        for (item in beginner) {
            combined += item
            if (item is FaqQuestion) {
                seen += item.question.trim().lowercase()
            }
        }

        // A header from appUsage is held back until a question under it survives deduplication,
        // and a section whose questions are all repeats adds nothing. For example, the Basics
        // header is emitted just before faq_q_create_profile, because faq_q_enable and
        // faq_q_all_managed already came from beginner.
        var pendingHeader: ChartSegment? = null

        for (item in appUsage) {
            when (item) {
                is ChartSegment -> {
                    pendingHeader = item
                }

                is StatsLambda -> {}

                is FaqQuestion -> {
                    // This uses the same key rule as the beginner pass, so a match against any
                    // earlier question from either list drops this one.
                    val key = item.question.trim().lowercase()

                    if (key !in seen) {
                        // Later new questions of the same section sit directly after this header,
                        // because combined only grows at its end. A title can still repeat:
                        // faq_section_permissions_compatibility is added again before
                        // faq_q_backup_location, and faq_section_help_privacy again before
                        // faq_q_premium_features.
                        pendingHeader?.let { combined += it }
                        combined += item
                        seen += key
                        // A section header is only added before its first new question
                        pendingHeader = null
                    }
                }
            }
        }

        items = combined

        // Builds the first view once items is filled. selectedFolderId is still null here, so the
        // summary rows show unless text is present.
        applyFilter("")
    }

    /**
     * Three modes. A non-blank query searches every section, even while one section is selected.
     * With a blank query and selectedFolderId set, only the section whose header title equals
     * selectedFolderId is shown. Otherwise each section collapses to one summary row.
     */
    fun applyFilter(rawQuery: String) {
        // The query is trimmed once here, and that trimmed value drives the mode choice, the
        // matching and the visibility flags at the end.
        val query = rawQuery.trim()
        val filtered: List<FaqItem> = if (!query.isBlank()) {
            // Matching is a case-insensitive substring test with no word splitting, so "nfc tag"
            // only matches text containing that exact phrase.
            val needle = query.lowercase()
            val result = ArrayList<FaqItem>()
            val matches = ArrayList<FaqItem>()
            var currentHeader: ChartSegment? = null

            // Adds the current header followed by its matching questions
            fun flushMatches() {
                // Headers with no matches are skipped, so the result never shows an empty section.
                if (matches.isNotEmpty()) {
                    currentHeader?.let { result += it }
                    result.addAll(matches)
                    matches.clear()
                }
            }

            for (item in items) {
                when (item) {
                    is StatsLambda -> {}
                    is ChartSegment -> {
                        flushMatches()
                        currentHeader = item
                    }
                    is FaqQuestion -> {
                        // The newline between question and answer keeps a single-line query from
                        // matching text that spans the end of one and the start of the other.
                        val text = (item.question + "\n" + item.answer).lowercase()
                        if (text.contains(needle)) {
                            matches += item
                        }
                    }
                }
            }
            // Flushes the last section, which has no following header to trigger the flush.
            flushMatches()
            result
        } else if (selectedFolderId != null) {
            val section = selectedFolderId
            val result = ArrayList<FaqItem>()
            var inSection = false
            for (item in items) {
                when (item) {
                    is ChartSegment -> {
                        // The loop stops at the first header after the chosen section. When two
                        // headers share a title, as the repeated permissions-compatibility and
                        // help-privacy headers do, only the first of them and its questions are
                        // shown.
                        if (inSection) break
                        // Titles are compared exactly, case included. If no header matches, the
                        // result is empty, and with a blank query the empty state stays hidden.
                        inSection = item.title == section
                        if (inSection) {
                            result += item
                        }
                    }
                    is FaqQuestion -> {
                        if (inSection) {
                            result += item
                        }
                    }
                    is StatsLambda -> {}
                }
            }
            result
        } else {
            val result = ArrayList<FaqItem>()
            var pendingHeader: ChartSegment? = null
            // Counts the questions seen since pendingHeader; it is reset on every flush, so each
            // section starts from zero.
            var questionCount = 0

            // Adds a summary row for the pending section if it has any questions
            fun flushPendingHeader() {
                val header = pendingHeader ?: return
                // A section with no questions gets no summary row, so a header followed directly
                // by another header is dropped from this view.
                if (questionCount > 0) {
                    // The section title fills both the first and the second arguments, followed by
                    // the shared hint text, this section's question count and the icon chosen by
                    // keyword.
                    result += StatsLambda(
                        header.title,
                        header.title,
                        getString(R.string.faq_section_hint),
                        questionCount,
                        headerIconRes(header.title)
                    )
                }
                questionCount = 0
            }

            for (item in items) {
                when (item) {
                    is ChartSegment -> {
                        flushPendingHeader()
                        pendingHeader = item
                    }
                    is FaqQuestion -> questionCount++
                    is StatsLambda -> {}
                }
            }
            // Emits the summary row for the final section, which no later header flushes.
            flushPendingHeader()
            result
        }

        // A new adapter is built on every filter pass. Its callback receives a question's text,
        // writes it into the search field and moves the cursor to the end. That setText triggers
        // the text listener, so the list narrows to the rows matching that question.
        recycler.adapter = AppViewHolder(filtered) { question ->
            searchInput.setText(question)
            searchInput.setSelection(searchInput.text?.length ?: 0)
        }

        // The empty state appears only for a search with no hits; a blank query with an empty
        // result keeps the recycler visible.
        val empty = query.isNotBlank() && filtered.isEmpty()
        emptyState.isVisible = empty
        recycler.isVisible = !empty
        clearSearchButton.isVisible = query.isNotBlank()
    }

    fun filterQuestions(query: String) = applyFilter(query)

    override fun onSupportNavigateUp(): Boolean {
        // While a section is selected, Up returns to the summary view and reapplies the text still
        // in the search field instead of leaving the screen. Otherwise it defers to the back
        // dispatcher, and both paths report the event as handled.
        if (selectedFolderId != null) {
            selectedFolderId = null
            toolbar.title = getString(R.string.section_faq)
            val query = searchInput.text?.toString()?.trim().orEmpty()
            applyFilter(query)
            return true
        }
        onBackPressedDispatcher.onBackPressed()
        return true
    }

}
