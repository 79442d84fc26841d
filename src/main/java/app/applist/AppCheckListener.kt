/*
 * Adds or removes the row's package in the adapter's selection when its checkbox changes. If
 * granted is false and the entry's blockSafety level is not NONE, checking does not select the
 * app. Instead the box is switched back and a SwitchableAction is built. That action runs only
 * when confirmed, either through the adapter's onItemToggle handler or, if there is none, through
 * a dialog. Unchecking always removes the package and notifies the adapter, and it may also reset
 * stored limits.
 */
package app.applist

import android.content.Context
import android.widget.CompoundButton
import app.list.SwitchableAction
import apps.setUsageLimit
import app.changelog.RiskLevel
import app.profiles.util.CydevexUtils
import sessions.setSessionLimit
import app.cydevex.support.CydevexHelpers as SupportHelpers
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.jvm.internal.Ref

class AppCheckListener(
    val granted: Boolean,
    val entry: AppEntry,
    val adapter: AppListAdapter,
    val context: Context,
    val profile: String?,
    val viewHolder: AppViewHolder,
    val listenerHolder: Ref.ObjectRef<CompoundButton.OnCheckedChangeListener?>,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val pkg = entry.packageName
        val selected = adapter.selectedPackages
        if (isChecked) {
            if (!granted && entry.blockSafety.level != RiskLevel.NONE) {
                // The listener is detached while the box is unchecked. Otherwise setChecked(false)
                // would re-enter this method with isChecked false, remove the package and, for an
                // unavailable entry with a profile, zero its limits. listenerHolder.element is
                // read at this moment, so the box gets back whatever listener the holder holds
                // now.
                viewHolder.checkBox.setOnCheckedChangeListener(null)
                viewHolder.checkBox.setChecked(false)
                viewHolder.checkBox.setOnCheckedChangeListener(listenerHolder.element)

                val pendingAction =
                    SwitchableAction(
                        10,
                        adapter,
                        entry,
                    )

                val handler = adapter.onItemToggle

                // The handler receives the entry and a callback; the pending action runs only if
                // the handler invokes that callback.
                if (handler != null) {

                    // delegate confirmation to UI layer
                    handler(entry) { pendingAction() }

                } else {

                    val dialog = MaterialAlertDialogBuilder(context)

                    // With no warning title, a fixed string resource is used. The message tries
                    // warningMessage, then hint, then another resource.
                    val title = entry.blockSafety.warningTitle
                        ?: context.getString(2131951927)
                    dialog.setTitle(title)

                    dialog.setMessage(
                        entry.blockSafety.warningMessage
                            ?: entry.blockSafety.hint
                            ?: context.getString(2131951926),
                    )

                    dialog.setNegativeButton(android.R.string.cancel, null)

                    dialog.setPositiveButton(
                        2131951892,
                    ) { _, _ -> pendingAction() }

                    SupportHelpers.showStyledDialog(dialog)
                }

                return
            }
            selected.add(pkg)
            adapter.notifySelectionCount()
            return
        }
        selected.remove(pkg)
        adapter.notifySelectionCount()
        // Deselecting an unavailable entry with a non-blank profile also resets its four limits to
        // 0 and refreshes its row.
        if (!entry.isAvailable && !profile.isNullOrBlank()) {
            setUsageLimit(context, profile, pkg, 0)
            setSessionLimit(context, profile, pkg, 0)
            CydevexUtils.setAttemptLimit(context, profile, pkg, 0)
            CydevexUtils.setOpenCount(context, profile, pkg, 0)
            adapter.refreshPackage(pkg)
        }
    }
}
