/*
 * Covers the block screen, the usage-access fallback service, the notification blocker and the
 * blocked-notification inbox. setUp blocks the game in profile "Default" and turns switch mode on.
 * Tests grant the usage-stats app op and inject usage events through Robolectric shadows, post
 * built StatusBarNotifications straight into NotificationBlockerService, and then read
 * BlockerActivity's static state, started intents, the events stored by ParcelUtils and
 * BlockedInboxActivity's list.
 */
package at.solmerel.cydevex.lite.A

import android.app.AppOpsManager
import android.app.Notification
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.service.notification.StatusBarNotification
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cydevex.mode.BlockedNotificationEvent
import app.cydevex.mode.SwitchModeManager
import app.cydevex.util.CydevexHelpers
import app.util.ParcelUtils
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.blocking.NotificationBlockerService
import at.solmerel.cydevex.lite.blocking.UsageAccessFallbackBlockingService
import at.solmerel.cydevex.lite.feature.blocker.BlockerActivity
import at.solmerel.cydevex.lite.feature.inbox.BlockedInboxActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowUsageStatsManager
import java.time.Duration

/** The block screen, the usage-access fallback, the notification blocker and its inbox. */
@RunWith(RobolectricTestRunner::class)
class BlockerScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val blocked = "com.example.game"

    @Before
    fun setUp() {
        CydevexHelpers.saveBlockedApps(app, "Default", setOf(blocked))
        SwitchModeManager.setEnabled(app, true)
    }

    @Test
    fun blockerShowsTheAppAndAcknowledgeGoesHome() {
        val intent = Intent(app, BlockerActivity::class.java).putExtra("pkg", blocked).putExtra("label", "Game")
        val controller = Robolectric.buildActivity(BlockerActivity::class.java, intent).setup()
        val activity = controller.get()
        // isBlockerVisible and blockedPackage are read from the class, not the instance, so they
        // are set while the screen is up and must be reset when it is destroyed.
        assertTrue(BlockerActivity.isBlockerVisible)
        assertEquals(blocked, BlockerActivity.blockedPackage)
        assertEquals("Game", activity.findViewById<TextView>(R.id.blockerLabel).text.toString())
        assertEquals(app.getString(R.string.blocker_default_title), activity.findViewById<TextView>(R.id.blockerTitle).text.toString())
        activity.findViewById<Button>(R.id.blockerAck).performClick()
        // Acknowledging starts a HOME-category intent and finishes the blocker.
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(activity.isFinishing)
        // Destroying the activity clears the visible flag, so later tests do not start with a
        // stale blocker.
        controller.pause().stop().destroy()
        assertFalse(BlockerActivity.isBlockerVisible)
    }

    @Test
    fun fallbackBlocksTheAppInFrontFromUsageEvents() {
        // Marks usage access as granted for this app so the fallback can read usage events.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // A resumed-activity event one second old makes the game the app in front.
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(
            ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(blocked)
                .setTimeStamp(System.currentTimeMillis() - 1_000L)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED)
                .build()
        )
        // The service does its work on its own worker thread, so that looper, not the main one, is
        // idled below.
        val service = Robolectric.buildService(UsageAccessFallbackBlockingService::class.java).create().startCommand(0, 1).get()
        shadowOf(service.worker.looper).idleFor(Duration.ofMillis(100))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(BlockerActivity::class.java.name, started.component!!.className)
        assertEquals(blocked, started.getStringExtra("pkg"))
        // The service records in its own preferences file that it is running.
        assertTrue(app.getSharedPreferences("usage_access_fallback_runtime", Context.MODE_PRIVATE).getBoolean("running", false))
    }

    @Test
    fun startupWorkStartsTheFallbackWhileAccessibilityIsOff() {
        // Usage access is granted as before, while accessibility is never enabled in this test.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // What the Application's start-up work (StartupTask kind 3) runs while protection is on.
        ParcelUtils.reconcileOnStartup(app)
        // Drains every started service and keeps the class names; the list is the assertion
        // message if the check fails.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(started.toString(), UsageAccessFallbackBlockingService::class.java.name in started)
    }

    /**
     * A notification from pkg on channel "chat" with id 1, no tag and uid and pid 0; only the
     * package and title matter here.
     */
    private fun notification(pkg: String, title: String) = StatusBarNotification(
        pkg, pkg, 1, null, 0, 0,
        Notification.Builder(app, "chat").setContentTitle(title).setContentText("hello").build(),
        UserHandle.getUserHandleForUid(0), null, System.currentTimeMillis(),
    )

    @Test
    fun notificationsOfBlockedAppsGoToTheInbox() {
        val service = Robolectric.setupService(NotificationBlockerService::class.java)
        service.onListenerConnected()
        service.onNotificationPosted(notification(blocked, "New level"))
        // A notification from an app that is not blocked is not stored, so the inbox holds only
        // the game's.
        service.onNotificationPosted(notification("com.example.notes", "Shopping"))
        val events = ParcelUtils.getBlockedInboxEvents(app)
        assertEquals(listOf(blocked), events.map { it.pkg })
        assertEquals("New level", events.single().title)

        val inbox = Robolectric.buildActivity(BlockedInboxActivity::class.java).setup().get()
        val list = inbox.findViewById<RecyclerView>(R.id.inboxList)
        assertEquals(1, list.adapter!!.itemCount)
        // refreshList is called after setting appFilter so the adapter is rebuilt; a package with
        // no events leaves it empty.
        inbox.appFilter = "com.example.other"
        inbox.refreshList()
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun inboxShowsDetailsAndDeletesTheSelection() {
        val service = Robolectric.setupService(NotificationBlockerService::class.java)
        service.onListenerConnected()
        service.onNotificationPosted(notification(blocked, "New level"))
        service.onNotificationPosted(notification(blocked, "Daily bonus"))
        val inbox = Robolectric.buildActivity(BlockedInboxActivity::class.java).setup().get()
        val list = inbox.findViewById<RecyclerView>(R.id.inboxList)
        // Measuring and laying out makes the RecyclerView create its row views; without it
        // getChildAt(0) has no row.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        // Row 0 holds the newer "Daily bonus", so the list shows the newest first.
        list.getChildAt(0).performClick()
        val details = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.inbox_details_text).text.toString()
        assertTrue(details, details.contains("Daily bonus"))
        ShadowDialog.getLatestDialog().dismiss()
        // A long click enters selection mode with that row selected; confirming the delete leaves
        // only "New level".
        list.getChildAt(0).performLongClick()
        assertTrue(inbox.selectionMode)
        shadowOf(inbox).clickMenuItem(R.id.action_inbox_delete_selected)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the deletion's posted work finish before the stored events and the adapter are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("New level"), ParcelUtils.getBlockedInboxEvents(app).map { it.title })
        assertEquals(1, list.adapter!!.itemCount)
    }

    /** The filter dialog shows one app's notifications and Cancel brings all back; sort turns the order round. */
    @Test
    fun inboxFilterDialogAndSort() {
        // Two events, the game at time 1000 and the chat app at 2000; each subtitle shows the
        // package.
        for ((time, pkg) in listOf(1_000L to blocked, 2_000L to "com.example.chat"))
            ParcelUtils.appendBlockedEvent(app, BlockedNotificationEvent(time, pkg, "Default", "blocked_app", pkg, "", "", "", "", "", "", ""))
        val inbox = Robolectric.buildActivity(BlockedInboxActivity::class.java).setup().get()
        val list = inbox.findViewById<RecyclerView>(R.id.inboxList)
        fun titles(): List<String> {
            list.measure(0, 0); list.layout(0, 0, 480, 800)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.inbox_subtitle).text.toString() }
        }
        // Newest first by default, so the chat app (2000) comes before the game (1000).
        assertEquals(listOf("com.example.chat", blocked), titles())
        shadowOf(inbox).clickMenuItem(R.id.action_inbox_sort)
        assertEquals(listOf(blocked, "com.example.chat"), titles())

        shadowOf(inbox).clickMenuItem(R.id.action_inbox_filter)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Position 1 in the filter list is expected to be the chat app; the dialog stays open, and
        // its Cancel button later clears the filter.
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(listOf("com.example.chat"), titles())
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel brings back both apps, and the order stays as the sort left it.
        assertEquals(listOf(blocked, "com.example.chat"), titles())
    }
}
