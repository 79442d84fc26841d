/*
 * Runs one of three jobs picked by index: 0 empties the four statistics tables and refills them
 * from the given lists, 1 fills a SectionBuilder with advanced-mode tiles, and any other index
 * adds three test actions. The untyped constructor slots mean different things in each branch and
 * are cast only inside it, so arguments that don't match index throw ClassCastException at invoke
 * time, not at construction. The invoke argument is unused for index 0 and must be a
 * SectionBuilder otherwise.
 */
package app.statistics

import androidx.room.util.performBlocking
import androidx.sqlite.execSQL
import app.about.tiles.AdbCommands
import app.about.tiles.AdvancedModeAction
import app.about.tiles.ManagedState
import app.about.tiles.SectionBuilder
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.feature.about.AdvancedModeActivity
import at.solmerel.cydevex.lite.feature.about.DeviceInfoActivity

class StatsScreenAction(
    private val context: Any,
    private val payload: Any,
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val index: Int,
) : Function1<Any, Unit> {
    override fun invoke(o: Any) {
        when (index) {
            0 -> {
                // Clears all statistics tables and writes the given rows back
                val dao = context as StatsDao
                val values = payload as List<StatValueEntity>
                val sessions = first as List<StatSessionEntity>
                val events = second as List<StatEventEntity>
                val metadata = third as List<StatMetadataEntity>
                val db = dao.__db
                // Each DELETE runs through its own performBlocking call as a write transaction,
                // one table after another; all four are emptied before any insert, so the supplied
                // rows replace existing data instead of merging with it.
                performBlocking(db, false, true) { connection -> connection.execSQL("DELETE FROM stat_values") }
                performBlocking(db, false, true) { connection -> connection.execSQL("DELETE FROM stat_sessions") }
                performBlocking(db, false, true) { connection -> connection.execSQL("DELETE FROM stat_events") }
                performBlocking(db, false, true) { connection -> connection.execSQL("DELETE FROM stat_metadata") }
                // Empty lists skip the batch insert, leaving that table empty after the clear.
                if (values.isNotEmpty()) {
                    dao.insertValues(values)
                }
                if (sessions.isNotEmpty()) {
                    dao.insertSessions(sessions)
                }
                if (events.isNotEmpty()) {
                    dao.insertEvents(events)
                }
                // Metadata rows go through upsertMetadata one at a time, not as a batch.
                for (entry in metadata) {
                    dao.upsertMetadata(entry)
                }
            }
            1 -> {
                val builder = o as SectionBuilder
                val activity = context as AdvancedModeActivity
                val statusTitle = activity.getString(2131951823)
                val managedState = payload as ManagedState
                // The status tile gets a click action; its colour is a resource id when
                // managedState.isManaged is true, otherwise the platform holo_red_dark colour.
                builder.addTile(statusTitle, managedState.component1(), AdvancedModeAction(activity, 0), null, null, if (managedState.isManaged) 2131099675 else android.R.color.holo_red_dark)
                val setupTitle = activity.getString(2131951816)
                builder.addTile(setupTitle, activity.getString(2131951803), null, null, null, null)
                val userTitle = activity.getString(2131951824)
                builder.addTile(userTitle, first as String, null, null, null, null)
                val packageTitle = activity.getString(2131951821)
                builder.addTile(packageTitle, second as String, null, null, null, null)
                val componentTitle = activity.getString(2131951820)
                // From this tile on, the fifth argument carries a resource string; the earlier
                // tiles pass null there.
                builder.addTile(componentTitle, activity.adminFlatComponent, null, null, activity.getString(2131951802), null)
                val deviceOwnerTitle = activity.getString(2131951817)
                val adbCommands = third as AdbCommands
                builder.addTile(deviceOwnerTitle, adbCommands.component1(), null, null, activity.getString(2131951801), null)
                val profileOwnerTitle = activity.getString(2131951819)
                builder.addTile(profileOwnerTitle, adbCommands.component2(), null, null, activity.getString(2131951801), null)
                val removeAdminTitle = activity.getString(2131951822)
                builder.addTile(removeAdminTitle, adbCommands.removeAdmin, null, null, activity.getString(2131951801), null)
                val dumpTitle = activity.getString(2131951815)
                // Unlike the other adb tiles, this command is a fixed literal, not taken from
                // AdbCommands.
                builder.addTile(dumpTitle, "adb shell dumpsys device_policy", null, null, activity.getString(2131951801), null)
                val resetTitle = activity.getString(2131951818)
                // Besides status, this is the only tile with an action, and the only one filling
                // the fourth argument.
                builder.addTile(resetTitle, activity.getString(2131951805), AdvancedModeAction(activity, 1), activity.getString(2131951806), activity.getString(2131951801), null)
            }
            else -> {
                // Reached for every index other than 0 and 1; all four slots must hold strings.
                val activity = context as DeviceInfoActivity
                val builder = o as SectionBuilder
                val payload = this.payload as String
                val first = this.first as String
                val second = this.second as String
                val third = this.third as String

                val installationTitle = activity.getString(R.string.test_installation)
                // The lambdas capture these local strings and run only when each action fires.
                builder.addAction(installationTitle) { activity.testInstallation(payload, first) }
                val signatureTitle = activity.getString(R.string.test_signature)
                builder.addAction(signatureTitle) { activity.verifySignature(second, third) }
                val receiverTitle = activity.getString(R.string.test_receiver)
                builder.addAction(receiverTitle) { activity.testReceiver() }
            }
        }
    }
}
