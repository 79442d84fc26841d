/*
 * Base screen that lists info tiles in rounded cards under a toolbar coloured with the theme
 * accent. Subclasses supply the title and the rows, and may add section subtitles or extra toolbar
 * tinting. onCreate sets the theme, wires the toolbar, finds the container and then builds the
 * rows. buildRows drops incomplete rows, groups consecutive rows that share a section title, and
 * renders each group as an optional header followed by a card. Each row's tap, long press and
 * trailing button are bound to listener objects that receive the tile or its callback.
 */
package app.about.tiles

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.list.ActionClickListener2
import app.list.ActionClickListener
import app.profiles.util.CydevexUtils
import com.google.android.material.color.MaterialColors
import theming.ThemeColors
import at.solmerel.cydevex.lite.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView

abstract class RowListActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: MaterialToolbar
    lateinit var rowsContainer: LinearLayout

    /**
     * Marked final and only forwards to super, so subclasses cannot change how the base context is
     * attached.
     */
    final override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The accent theme is applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        CydevexUtils.applyAccentTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_window_info)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's navigation button just closes the screen.
        toolbar.setNavigationOnClickListener(ActionClickListener(0) { finish() })
        val accent = ThemeColors.primaryColor(this)
        toolbar.setBackgroundColor(accent)
        val toolbarContentColor =
            if (MaterialColors.isColorLight(accent)) Color.BLACK else Color.WHITE
        // mutate() keeps the tint from spreading to other users of the shared drawable.
        toolbar.navigationIcon?.mutate()?.setTint(toolbarContentColor)
        toolbar.setTitleTextColor(toolbarContentColor)
        val screenTitle = getScreenTitle()
        supportActionBar?.title = screenTitle
        toolbar.title = screenTitle
        // This hook runs after the default tinting, so a subclass can tint extra toolbar items
        // with the same content colour.
        applyToolbarTint(toolbar, toolbarContentColor)

        rowsContainer = findViewById(R.id.infoRowsContainer)
        // Must run after rowsContainer is assigned, because buildRows adds every view to it.
        buildRows()
    }

    abstract fun getScreenTitle(): String
    abstract fun getRows(): List<InfoTile>
    /**
     * Returning null or a blank string means the header shows no subtitle line.
     */
    open fun getSectionSubtitle(sectionTitle: String): String? = null
    open fun applyToolbarTint(toolbar: MaterialToolbar, contentColor: Int) {}

    fun buildRows() {
        // Clearing first lets buildRows be called again to refresh the list without duplicating
        // views.
        rowsContainer.removeAllViews()
        val inflater = LayoutInflater.from(this)
        val visibleRows = getRows()
            .filter { !it.title.isBlank() && !it.subtitle.isBlank() }
        val sections = mutableListOf<Pair<String?, MutableList<InfoTile>>>()
        for (row in visibleRows) {
            // A blank section title counts as null, meaning the row's group gets no header.
            val sectionTitle = row.sectionTitle?.takeIf { !it.isBlank() }
            // Only adjacent rows merge. For example, section titles A, A, B, A give three groups,
            // A(2), B(1) and A(1), each with its own card and header.
            if (sections.isNotEmpty() && sections.last().first == sectionTitle) {
                sections.last().second.add(row)
            } else {
                sections.add(sectionTitle to mutableListOf(row))
            }
        }

        sections.forEachIndexed { sectionIndex, (sectionTitle, rows) ->
            if (sectionTitle != null) {
                rowsContainer.addView(
                    LinearLayout(this).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(
                            dp(4),
                            if (sectionIndex == 0) dp(2) else dp(14),
                            dp(4),
                            dp(5),
                        )

                        addView(
                            TextView(this@RowListActivity).apply {
                                text = sectionTitle
                                setTextColor(ThemeColors.primaryColor(this@RowListActivity))
                                textSize = 12.5f
                                setTypeface(Typeface.DEFAULT_BOLD)
                                letterSpacing = 0.06f
                                isAllCaps = true
                                includeFontPadding = false
                            },
                        )

                        getSectionSubtitle(sectionTitle)
                            ?.takeIf { !it.isBlank() }
                            ?.let { subtitle ->
                                addView(
                                    TextView(this@RowListActivity).apply {
                                        text = subtitle
                                        setTextColor(getColor(R.color.text_secondary))
                                        textSize = 13f
                                        alpha = 0.72f
                                        setPadding(0, dp(3), 0, dp(3))
                                        includeFontPadding = false
                                    },
                                )
                            }
                    },
                )
            }

            // One card is created per group, even when the group holds a single row.
            rowsContainer.addView(
                MaterialCardView(this).apply {
                    radius = dp(18).toFloat()
                    cardElevation = 0f
                    useCompatPadding = false
                    strokeWidth = dp(1)
                    strokeColor = getColor(R.color.border_subtle)
                    setCardBackgroundColor(getColor(R.color.surface))
                    addView(
                        LinearLayout(this@RowListActivity).apply {
                            orientation = LinearLayout.VERTICAL
                            setPadding(0, dp(2), 0, dp(2))
                            rows.forEachIndexed { rowIndex, row ->
                                inflater.inflate(R.layout.item_info_row, rowsContainer, false).also { rowView ->
                                    val rowClickable = rowView.findViewById<View>(R.id.infoRowClickable)
                                    val iconView = rowView.findViewById<ImageView>(R.id.infoRowIcon)
                                    val titleView = rowView.findViewById<TextView>(R.id.infoRowTitle)
                                    val subtitleView = rowView.findViewById<TextView>(R.id.infoRowSubtitle)
                                    val trailView = rowView.findViewById<ImageButton>(R.id.infoRowOpen)
                                    val onClick = row.onClick
                                    val rowIconTint = ColorStateList.valueOf(ThemeColors.primaryColor(this@RowListActivity))

                                    if (row.iconRes != null) {
                                        iconView.visibility = View.VISIBLE
                                        iconView.setImageResource(row.iconRes)
                                        // Background and padding are cleared so the icon shows as
                                        // a bare tinted glyph.
                                        iconView.background = null
                                        iconView.setPadding(0, 0, 0, 0)
                                        iconView.imageTintList = rowIconTint
                                    } else {
                                        iconView.visibility = View.GONE
                                        iconView.background = null
                                    }

                                    titleView.text = row.title
                                    subtitleView.text = row.subtitle
                                    if (row.monospace) subtitleView.typeface = Typeface.MONOSPACE
                                    val subtitleColor = row.subtitleColorRes
                                    if (subtitleColor != null) {
                                        subtitleView.setTextColor(
                                            if (subtitleColor == R.color.colorPrimary) {
                                                ThemeColors.primaryColor(this@RowListActivity)
                                            } else {
                                                getColor(subtitleColor)
                                            },
                                        )
                                    }
                                    // An explicit alpha wins. Otherwise a custom colour shows
                                    // fully opaque and the default colour is dimmed. For example,
                                    // no colour and no alpha gives 0.72.
                                    subtitleView.alpha = row.subtitleAlpha ?: if (subtitleColor != null) 1f else 0.72f

                                    rowClickable.isClickable = onClick != null || row.onLongClick != null
                                    rowClickable.setOnClickListener(ActionClickListener(1, onClick))
                                    // Long presses go through LongClickHandler kind 0 with this
                                    // activity as payload, the type that handler casts to.
                                    rowClickable.setOnLongClickListener(LongClickHandler(0, row, this@RowListActivity))

                                    // The copy button takes priority. The open button appears only
                                    // when showOpenButton is set and the row has a tap action.
                                    when {
                                        row.showCopyButton -> {
                                            trailView.visibility = View.VISIBLE
                                            trailView.setImageResource(
                                                row.actionIconRes ?: R.drawable.ic_copy_circle,
                                            )
                                            trailView.contentDescription = getString(R.string.copy)
                                            trailView.alpha = 0.72f
                                            trailView.imageTintList = rowIconTint
                                            // The copy button gets the activity and the row, not a
                                            // bare callback, so its listener can read the tile's
                                            // values.
                                            trailView.setOnClickListener(
                                                ActionClickListener2(4, this@RowListActivity, row),
                                            )
                                        }
                                        row.showOpenButton && onClick != null -> {
                                            trailView.visibility = View.VISIBLE
                                            trailView.setImageResource(
                                                row.actionIconRes ?: R.drawable.ic_external,
                                            )
                                            trailView.contentDescription = row.title
                                            trailView.alpha = 0.7f
                                            trailView.imageTintList = rowIconTint
                                            // The open button runs the same callback as tapping
                                            // the row.
                                            trailView.setOnClickListener(ActionClickListener(2, onClick))
                                        }
                                        else -> {
                                            trailView.visibility = View.GONE
                                            trailView.setOnClickListener(null)
                                        }
                                    }

                                    addView(rowView)
                                    // Dividers go only between rows. For example, three rows get
                                    // two dividers and none after the last.
                                    if (rowIndex != rows.lastIndex) {
                                        addView(inflater.inflate(R.layout.item_info_row_divider, this, false))
                                    }
                                }
                            }
                        },
                    )
                },
            )
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel. For example, 3dp at density 1.5
     * gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    fun dp(value: Int): Int =
        (value * resources.displayMetrics.density + 0.5f).toInt()

}
