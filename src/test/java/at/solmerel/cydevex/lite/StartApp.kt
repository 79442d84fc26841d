/*
 * Chooses the activity from system properties, resolving an implicit intent only among the app's
 * own activities, and builds it with Robolectric. follow then chases whatever that activity
 * starts. Each tap clicks a view on the current screen and hands the result back to follow, so the
 * next tap acts on whatever screen opened. printTexts walks the final window, and the same decor
 * view is drawn to PNG.
 */
package at.solmerel.cydevex.lite

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android would: the Application, then the launcher activity of the manifest
 * (or -Dactivity=CLASS, or an intent from -Daction= and -Ddata=), prints the texts on screen and
 * saves a screenshot to target/screen.png. Run by the README's start command; left out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // -Donboarded=true: a returning user, whose onboarding is done (onboarding_version 200).
        if (System.getProperty("onboarded") == "true") {
            // commit writes the flag before any activity is built, so the first screen already
            // reads it.
            app.getSharedPreferences("cydevex_prefs", 0).edit().putInt("onboarding_version", 200).commit()
        }
        val intent = when {
            System.getProperty("activity") != null ->
                Intent().setComponent(ComponentName(app, System.getProperty("activity")!!))
            System.getProperty("action") != null ->
                Intent(System.getProperty("action")).setPackage(app.packageName).apply {
                    System.getProperty("data")?.let { data = Uri.parse(it) }
                }
            else -> app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("The manifest names no launcher activity")
        }
        // An explicit component is kept; otherwise the intent is resolved, and setPackage limits
        // the match to the app's own activities, else error.
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)
            ?.activityInfo?.let { ComponentName(it.packageName, it.name) }
            ?: error("No activity takes $intent")
        intent.component = component
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        // A first activity that starts another and finishes is treated as a router and skipped;
        // one that stays open is shown itself.
        var activity = follow(Robolectric.buildActivity(type, intent).setup().get(), onlyFinishing = true)
        // -Dtap=id,id…: taps the views of those id names in turn, following the screens they open.
        System.getProperty("tap")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { name ->
            val view = activity.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName))
                ?: error("${activity.javaClass.name} shows no view $name")
            println("== tap $name")
            view.performClick()
            // After a tap any started activity is followed, even if the tapped one stays open.
            activity = follow(activity, onlyFinishing = false)
        }
        println("== ${activity.javaClass.name}")
        printTexts(activity.window.decorView, "")
        // Only the most recent dialog is checked, and only while it is showing.
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            printTexts(it.window!!.decorView, "")
        }
        val root = activity.window.decorView
        // createBitmap rejects a zero size, so a window that was never laid out still gives a 1×1
        // image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    /** Follows the activities that [start] hands on to (all, or only when it finishes: a router). */
    private fun follow(start: Activity, onlyFinishing: Boolean): Activity {
        var activity = start
        // Runs posted main-looper work, so starts posted from onCreate or onResume are recorded
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Allows at most five hops, so activities that start each other in a loop cannot hang the
        // run; the last one built is returned.
        repeat(5) {
            // nextStartedActivity takes the start off the shadow's queue; no start ends the chain.
            val next = shadowOf(activity).nextStartedActivity ?: return activity
            if (onlyFinishing && !activity.isFinishing) return activity
            @Suppress("UNCHECKED_CAST")
            val nextType = runCatching { Class.forName(next.component!!.className) as Class<Activity> }.getOrElse {
                println("== ${activity.javaClass.name} starts ${next.component?.className ?: next.action}, not an activity of the app")
                return activity
            }
            activity = Robolectric.buildActivity(nextType, next).setup().get()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        return activity
    }

    private fun printTexts(view: View, indent: String) {
        // A hidden or gone view skips its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
