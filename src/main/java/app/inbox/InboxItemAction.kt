/*
 * A function object over a blocked event whose role depends on mode. Mode 0 tests whether the
 * event is selected. Mode 1 handles a tap: it toggles selection in selection mode, or otherwise
 * shows a details dialog. Any other mode starts selection if it is not already active. Modes 0 and
 * other return a Boolean, while mode 1 returns Unit, so callers must expect the type that matches
 * the mode they built.
 */
package app.inbox

import app.list.ClickAction

import app.cydevex.mode.BlockedNotificationEvent

import android.widget.TextView

import at.solmerel.cydevex.lite.feature.inbox.BlockedInboxActivity

import java.util.Date

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import app.cydevex.support.CydevexHelpers

class InboxItemAction(
    val activity: BlockedInboxActivity,
    val mode: Int,
) : (BlockedNotificationEvent) -> Any {
    override fun invoke(event: BlockedNotificationEvent): Any {
        val b = activity
        // Stays false when selection mode was already on, so the caller learns that no new
        // selection began.
        var startedSelection = false
        when (mode) {
            0 -> return BlockedInboxActivity.eventKey(event) in b.selectedIds
            1 -> {
                if (b.selectionMode) {
                    val id = BlockedInboxActivity.eventKey(event)
                    // Tapping toggles the event: a selected key is removed, an unselected one is
                    // added.
                    if (id in b.selectedIds) b.selectedIds.remove(id)
                    else b.selectedIds.add(id)
                    // Every row is rebound, not just the tapped one, so all check boxes reflect
                    // selectedIds.
                    b.recycler.adapter?.let {
                        it.notifyItemRangeChanged(0, it.itemCount)
                    }
                    if (b.selectionMode) {
                        // The subtitle uses a quantity string, so the count picks the plural form
                        // and also fills in the number; for example, 3 ids pick the form for 3 and
                        // show 3.
                        b.toolbar.subtitle = b.resources.getQuantityString(
                            2131820550,
                            b.selectedIds.size,
                            b.selectedIds.size
                        )
                    }
                } else {
                    val dialogView = b.layoutInflater.inflate(2131558472, null)
                    val detailsText: TextView = dialogView.findViewById(2131362673)
                    val label = b.appLabel(event.pkg)
                    // Turns null, empty or whitespace-only values into null; for example, "  "
                    // becomes null, so the optional lines below are skipped.
                    fun description(value: String?) =
                        value.takeIf { value.isNullOrBlank().not() }

                    val channel = event.channelId.let(::description)
                    val title = event.title.let(::description)
                    val text = event.text.let(::description)
                    val category = event.category.let(::description)
                    val subText = event.subText.let(::description)
                    val reason = event.reason.let(::description)


                    val detailLines = mutableListOf<String>()
                    // The app label and the formatted time are always listed first.
                    detailLines += BlockedInboxActivity.detailLine(b.getString(2131952007), label)
                    detailLines += BlockedInboxActivity.detailLine(
                        b.getString(2131952014),
                        b.dateFormat.value.format(Date(event.timeMillis))
                    )

                    channel?.let {
                        detailLines += BlockedInboxActivity.detailLine(b.getString(2131952009), it)
                    }


                    // The group key line is added without the blank check that channel gets.
                    detailLines += BlockedInboxActivity.detailLine(b.getString(2131952010), event.groupKey)


                    // Title and text are passed even when description returned null. Only the
                    // channel, category, subtext and reason lines are left out when blank.
                    detailLines += BlockedInboxActivity.detailLine(b.getString(2131952015), title)

                    detailLines += BlockedInboxActivity.detailLine(b.getString(2131952013), text)

                    category?.let {
                        detailLines += BlockedInboxActivity.detailLine(b.getString(2131952008), it)
                    }
                    subText?.let {
                        detailLines += BlockedInboxActivity.detailLine(b.getString(2131952011), it)
                    }
                    reason?.let {
                        detailLines += BlockedInboxActivity.detailLine(b.getString(2131952012), it)
                    }


                    // A blank line separates each entry in the dialog text.
                    detailsText.text = detailLines.joinToString(
                        separator = "\n\n"
                    )
                    val builder = MaterialAlertDialogBuilder(b).apply {
                        setTitle(b.getString(2131952005))
                        setView(dialogView)
                        // With a null listener, the standard alert dialog still dismisses itself
                        // on OK.
                        setPositiveButton(android.R.string.ok, null)
                        // The neutral button hands the event to ClickAction with mode 4.
                        setNeutralButton(
                            2131952155,
                            ClickAction(
                                4,
                                b,
                                event,
                            )
                        )
                    }
                    CydevexHelpers.showStyledDialog(builder)
                }
                return Unit
            }
            else -> {
                // A long press only begins selection once; later presses in selection mode return
                // false.
                if (b.selectionMode.not()) {
                    b.startSelection(event)
                    startedSelection = true
                }
            }
        }
        return startedSelection
    }
}
