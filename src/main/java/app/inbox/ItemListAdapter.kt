/*
 * Binds one RecyclerView either to blocked notification events or to tag entries, and the
 * constructor that ran fixes which one for the life of the instance. Both constructors store their
 * list and callbacks in the same loosely typed fields. mode tells getItemCount, onCreateViewHolder
 * and onBindViewHolder how to cast those fields back. Inbox rows look up the app's label and icon
 * through the package manager and format the event time. Tag rows build a details line and wire an
 * enable switch and a selection checkbox. Selection state is read from the supplied lambdas on
 * every bind, so a change only shows once the affected rows are rebound.
 */
package app.inbox

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cydevex.mode.AccessLevel
import app.cydevex.mode.BlockedNotificationEvent
import app.cydevex.mode.TagMeta
import androidx.recyclerview.widget.RecyclerView
import app.handlers.SettingsViewHolder
import theming.ThemeColors
import app.tint.ThemeStyle
import app.tint.TintHelper
import at.solmerel.cydevex.lite.R
import java.text.DateFormat
import java.util.Date

@Suppress("UNCHECKED_CAST")
class ItemListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 0 = blocked notification inbox, 1 = tag list
    private val mode: Int
    /**
     * In mode 0 this holds the event list and in mode 1 the selection-mode lambda. The callback
     * fields below are reused in the same way with mode-specific function types, and each bind
     * method casts them to its own mode's types.
     */
    private val items: Any
    private val showCheckbox: Function<Boolean>
    val isChecked: Function<*>
    private val onItemClick: Function<Unit>
    val onItemLongClick: Function<Unit>

    // date formatter in inbox mode, tag list in tag mode
    val formatter: Any

    /**
     * Inbox mode reads events straight from the caller's list, so the adapter must be notified
     * after that list changes. The date formatter uses the short date and short time styles of the
     * default locale.
     */
    constructor(
        items: MutableList<BlockedNotificationEvent>,
        showCheckbox: () -> Boolean,
        isChecked: (BlockedNotificationEvent) -> Boolean,
        onItemClick: (BlockedNotificationEvent) -> Unit,
        onItemLongClick: (BlockedNotificationEvent) -> Unit,
    ) : super() {
        this.mode = 0
        this.items = items
        this.showCheckbox = showCheckbox
        this.isChecked = isChecked
        this.onItemClick = onItemClick
        this.onItemLongClick = onItemLongClick
        this.formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
    }

    /**
     * In tag mode the lambdas go into fields named for inbox use: selectionMode into items,
     * isSelected into showCheckbox and onToggle into isChecked. formatter becomes a new empty
     * ArrayList, which getItemCount and bindTags read tag rows from.
     */
    constructor(
        selectionMode: () -> Boolean,
        isSelected: (TagMeta) -> Boolean,
        onToggle: (TagMeta, Boolean) -> Unit,
        onTagClick: (TagMeta) -> Unit,
        onTagLongClick: (TagMeta) -> Unit,
    ) : super() {
        this.mode = 1
        this.items = selectionMode
        this.showCheckbox = isSelected
        this.isChecked = onToggle
        this.onItemClick = onTagClick
        this.onItemLongClick = onTagLongClick
        this.formatter = ArrayList<TagMeta>()
    }

    /** Redraws the first [count] rows (the paired-tag screen's selection marks). */
    fun notifyItemsChanged(count: Int) = notifyItemRangeChanged(0, count)

    override fun getItemCount(): Int = when (mode) {
        0 -> (items as List<*>).size
        else -> (formatter as ArrayList<*>).size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> bindInbox(holder as InboxViewHolder, position)
            else -> bindTags(holder as SettingsViewHolder, position)
        }
    }

    private fun bindInbox(holder: InboxViewHolder, position: Int) {
        val ctx = holder.itemView
        val item = (items as List<BlockedNotificationEvent>)[position]

        // If the package is not installed or the lookup throws, the raw package name is used as
        // the title instead of an app label.
        val appName = runCatching {
            ctx.context.packageManager.getApplicationLabel(
                ctx.context.packageManager.getApplicationInfo(item.pkg, 0)
            ).toString()
        }.getOrDefault(item.pkg)
        holder.title.text = appName

        // Blank parts are dropped before joining. Title "Alarm" with text "Wake up" gives "Alarm —
        // Wake up", title "Alarm" with blank text gives "Alarm", and both blank gives the no-title
        // string.
        val blockedText = listOfNotNull(
            item.title.takeIf { it.isNotBlank() },
            item.text.takeIf { it.isNotBlank() },
        ).joinToString(" — ").ifBlank { ctx.context.getString(R.string.inbox_no_title) }
        holder.subtitle.text = blockedText

        val timestamp = item.timeMillis
        // A non-blank profile appends a bullet and a labelled profile name to the time line; a
        // blank profile appends an empty string.
        val profileInfo = item.profile.takeIf { it.isNotBlank() }
            ?.let { " • ${ctx.context.getString(R.string.inbox_profile_label)}: $it" } ?: ""
        holder.date.text = ctx.context.getString(
            R.string.inbox_time_format,
            (formatter as DateFormat).format(Date(timestamp)),
            profileInfo,
        )

        // A transparent placeholder is set when no icon loads, so a recycled row never keeps the
        // previous app's icon.
        val icon = runCatching { ctx.context.packageManager.getApplicationIcon(item.pkg) }.getOrNull()
        if (icon != null) holder.icon.setImageDrawable(icon)
        else holder.icon.setImageResource(R.drawable.transparent_image)

        // While selection is off, the checkbox is hidden and forced unchecked; because of the
        // short-circuit, isChecked is only called while selecting.
        val selectionEnabled = (showCheckbox as () -> Boolean)()
        holder.checkBox.visibility = if (selectionEnabled) View.VISIBLE else View.GONE
        holder.checkBox.isChecked = selectionEnabled && (isChecked as (BlockedNotificationEvent) -> Boolean)(item)

        holder.itemView.setOnClickListener {
            (onItemClick as (BlockedNotificationEvent) -> Unit)(item)
        }
        // Returning true consumes the long press, so it does not also count as a click.
        holder.itemView.setOnLongClickListener {
            (onItemLongClick as (BlockedNotificationEvent) -> Unit)(item)
            true
        }
    }

    private fun bindTags(holder: SettingsViewHolder, position: Int) {
        val tag = (formatter as ArrayList<TagMeta>)[position]
        val titleText = tag.name ?: holder.itemView.context.getString(R.string.tag_untitled)
        holder.titleText.text = titleText
        holder.subtitleText.text = tag.uid
        // tagKind is mapped by ordinal to one of three access labels, and any ordinal above 2
        // throws.
        val accessText = when (tag.tagKind.ordinal) {
            0 -> holder.itemView.context.getString(R.string.tag_access_read)
            1 -> holder.itemView.context.getString(R.string.tag_access_write)
            2 -> holder.itemView.context.getString(R.string.tag_access_read_only_modifier)
            else -> throw NoWhenBranchMatchedException()
        }
        // The access label always comes first, then the read-only action (skipped for WRITABLE
        // tags), then any non-blank note. A disabled tag gets its label inserted at index 0. For
        // example, an enabled WRITABLE tag with note "Desk" shows the access text · Desk.
        val details = buildList {
            add(accessText)
            if (tag.tagKind != AccessLevel.WRITABLE) {
                val actionText = when (tag.readOnlyAction.ordinal) {
                    0 -> holder.itemView.context.getString(R.string.tag_action_only_turn_on)
                    1 -> holder.itemView.context.getString(R.string.tag_action_only_turn_off)
                    2 -> holder.itemView.context.getString(R.string.tag_action_do_nothing)
                    else -> throw NoWhenBranchMatchedException()
                }
                add(holder.itemView.context.getString(R.string.tag_read_only_action, actionText))
            }
            tag.note?.takeIf { it.isNotBlank() }?.let { add(it) }
            if (!tag.enabled) add(0, holder.itemView.context.getString(R.string.tag_disabled_label))
        }
        holder.valueText.visibility = if (details.isEmpty()) View.GONE else View.VISIBLE
        holder.valueText.text = details.joinToString(" · ")
        // Enabled rows use alphas of 1.0, 0.8 and 0.86 for title, subtitle and details, while
        // disabled rows drop to 0.56, 0.56 and 0.62.
        val presentationAlpha = if (tag.enabled) 1f else 0.56f
        holder.titleText.alpha = presentationAlpha
        holder.subtitleText.alpha = if (tag.enabled) 0.8f else 0.56f
        holder.valueText.alpha = if (tag.enabled) 0.86f else 0.62f

        // in selection mode the checkbox replaces the enable switch
        val selectionMode = (items as () -> Boolean)()
        holder.toggleSwitch.visibility = if (selectionMode) View.GONE else View.VISIBLE
        // The old listener is removed before isChecked is set; otherwise setting the state on a
        // recycled row would fire the listener left from the previous tag.
        holder.toggleSwitch.setOnCheckedChangeListener(null)
        holder.toggleSwitch.isChecked = tag.enabled
        holder.toggleSwitch.contentDescription = holder.itemView.context.getString(R.string.tag_toggle_content_description)
        if (ThemeStyle.current(holder.itemView.context) == ThemeStyle.CUSTOM) {
            TintHelper.tintSwitch(holder.toggleSwitch)
        }
        // Switch changes go to the onToggle lambda stored in isChecked, along with this tag and
        // its new checked state.
        holder.toggleSwitch.setOnCheckedChangeListener { _, checked ->
            (isChecked as (TagMeta, Boolean) -> Unit)(tag, checked)
        }

        holder.checkBox.visibility = if (selectionMode) View.VISIBLE else View.GONE
        holder.checkBox.setOnCheckedChangeListener(null)
        // Checked state comes from the isSelected lambda stored in showCheckbox. The listener was
        // cleared just before, for the same recycled-row reason as the switch.
        holder.checkBox.isChecked = (showCheckbox as (TagMeta) -> Boolean)(tag)
        holder.checkBox.isClickable = false
        holder.checkBox.isFocusable = false
        // With the custom theme, Material theme colors are turned off and a tint from the primary
        // color is applied. Both turn-off attempts sit in runCatching, so if either one fails it
        // is ignored.
        if (ThemeStyle.current(holder.itemView.context) == ThemeStyle.CUSTOM) {
            val tintColor = ThemeColors.primaryColor(holder.itemView.context)
            runCatching {
                holder.checkBox.setUseMaterialThemeColors(false)
            }
            // also call it reflectively in case the direct call did not reach the checkbox's implementation
            runCatching {
                val method = holder.checkBox.javaClass.methods.firstOrNull {
                    it.name == "setUseMaterialThemeColors" && it.parameterTypes.size == 1 && it.parameterTypes[0] == Boolean::class.javaPrimitiveType
                }
                method?.invoke(holder.checkBox, false)
            }
            // This keeps the RGB of the primary color and forces the alpha to 0x8C (140 of 255),
            // so 0xFF112233 becomes 0x8C112233.
            val disabledTint = (tintColor and 0x00FFFFFF) or 0x8C000000.toInt()
            // ColorStateList uses the first state set that matches. Checked therefore gets the
            // full tint, and the empty set matches every other state with the faded tint.
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
            val colors = intArrayOf(tintColor, disabledTint)
            holder.checkBox.buttonTintList = ColorStateList(states, colors)
        }

        // Clicks on the row and on the checkbox both call onTagClick with this tag.
        holder.itemView.setOnClickListener { (onItemClick as (TagMeta) -> Unit)(tag) }
        holder.checkBox.setOnClickListener { (onItemClick as (TagMeta) -> Unit)(tag) }
        holder.itemView.setOnLongClickListener {
            (onItemLongClick as (TagMeta) -> Unit)(tag)
            true
        }
    }

    /**
     * viewType is ignored and the layout follows mode. attachToRoot is false because RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (mode) {
        0 -> {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_inbox, parent, false)
            InboxViewHolder(v)
        }
        else -> {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_tags, parent, false)
            SettingsViewHolder(v)
        }
    }
}
