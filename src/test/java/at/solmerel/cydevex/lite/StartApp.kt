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
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)
            ?.activityInfo?.let { ComponentName(it.packageName, it.name) }
            ?: error("No activity takes $intent")
        intent.component = component
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        var activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // An activity that hands on to another (a launcher or router) and finishes: follow it.
        repeat(5) {
            val next = shadowOf(activity).nextStartedActivity ?: return@repeat
            if (!activity.isFinishing) return@repeat
            @Suppress("UNCHECKED_CAST")
            val nextType = runCatching { Class.forName(next.component!!.className) as Class<Activity> }.getOrElse {
                println("== ${activity.javaClass.name} starts ${next.component!!.className}, which is not in the build")
                return@repeat
            }
            activity = Robolectric.buildActivity(nextType, next).setup().get()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        println("== ${activity.javaClass.name}")
        printTexts(activity.window.decorView, "")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
