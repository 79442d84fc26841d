/*
 * Draws the four home-screen widgets from one shared layout. Each subclass supplies only a label
 * resource and a tap PendingIntent. onUpdate reads the effective enabled state and fills the
 * layout for every widget id. A tap either broadcasts to LiteActionReceiver (pause, enable) or
 * starts the launcher activity with an action (hub, NFC write). LiteActionReceiver.updateWidgets
 * sends the update broadcasts that land in onUpdate after a change.
 */
package at.solmerel.cydevex.lite.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.cydevex.mode.SwitchModeManager
import at.solmerel.cydevex.lite.R

/** Shared body of the four home-screen widgets: a label, the state, and one tap target. */
abstract class LiteWidgetProvider : AppWidgetProvider() {
    abstract val labelRes: Int
    abstract fun tapIntent(context: Context): PendingIntent

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        // The state is read once per pass, so all ids updated together show the same on/off text.
        val on = SwitchModeManager.computeEffectiveEnabled(context)
        for (id in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_action)
            views.setTextViewText(R.id.widget_label, context.getString(labelRes))
            views.setTextViewText(R.id.widget_state, context.getString(if (on) R.string.widget_state_on else R.string.widget_state_off))
            // The tap intent does not depend on the id, so every placed copy of one widget fires
            // the same action.
            views.setOnClickPendingIntent(R.id.widget_root, tapIntent(context))
            manager.updateAppWidget(id, views)
        }
    }

    /**
     * The request code is the action's hash, giving each action its own PendingIntent.
     * FLAG_IMMUTABLE keeps the system from filling in the intent.
     */
    fun broadcast(context: Context, action: String): PendingIntent =
        PendingIntent.getBroadcast(context, action.hashCode(),
            Intent(context, LiteActionReceiver::class.java).setAction(action), PendingIntent.FLAG_IMMUTABLE)

    /**
     * The activity is named by a string, and the action tells it what to open: ACTION_MAIN for the
     * hub, OPEN_NFC_WRITE for the tag writer.
     */
    fun launcher(context: Context, action: String): PendingIntent =
        PendingIntent.getActivity(context, action.hashCode(),
            Intent().setClassName(context, "at.solmerel.cydevex.lite.feature.entry.ActionLauncherActivity").setAction(action), PendingIntent.FLAG_IMMUTABLE)
}

/** Hub widget: opens the app. */
class LiteHubWidgetProvider : LiteWidgetProvider() {
    override val labelRes = R.string.about_quick_access_widgets_launch_title
    override fun tapIntent(context: Context) = launcher(context, Intent.ACTION_MAIN)
}

/** Pause widget: pauses blocking, or ends the pause. */
class PauseBlockerWidgetProvider : LiteWidgetProvider() {
    override val labelRes = R.string.about_quick_access_widgets_pause_title
    /**
     * A tap while a pause runs ends it, because LiteActionReceiver.togglePause checks the
     * remaining time.
     */
    override fun tapIntent(context: Context) = broadcast(context, LiteActionReceiver.ACTION_PAUSE)
}

/** NFC write widget: opens the tag writer. */
class NfcWriteWidgetProvider : LiteWidgetProvider() {
    override val labelRes = R.string.about_quick_access_widgets_tag_title
    override fun tapIntent(context: Context) = launcher(context, "at.solmerel.cydevex.lite.action.OPEN_NFC_WRITE")
}

/** Enable widget: turns blocking on. */
class EnableCydevexWidgetProvider : LiteWidgetProvider() {
    override val labelRes = R.string.about_quick_access_widgets_cydevex_title
    /**
     * A tap can be refused by FeatureAccess, and then only a toast appears.
     */
    override fun tapIntent(context: Context) = broadcast(context, LiteActionReceiver.ACTION_ENABLE)
}
