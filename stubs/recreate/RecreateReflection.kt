// Stand-in for androidx.core's ActivityRecreator internals (the served androidx.core keeps them
// package-private): the framework members that recreating an activity on API 27 and below needs,
// looked up by reflection, null where the platform lacks them. Only the members
// app.billing.ActivityTask calls.
package recreate

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

object RecreateReflection {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    private val activityThread: Class<*>? = runCatching { Class.forName("android.app.ActivityThread") }.getOrNull()

    @JvmField
    val mainThreadField: Field = Activity::class.java.getDeclaredField("mMainThread").apply { isAccessible = true }

    @JvmField
    val tokenField: Field = Activity::class.java.getDeclaredField("mToken").apply { isAccessible = true }

    @JvmField
    val performStopThreeParams: Method? = runCatching {
        activityThread!!.getDeclaredMethod("performStopActivity", android.os.IBinder::class.java, Boolean::class.javaPrimitiveType, String::class.java).apply { isAccessible = true }
    }.getOrNull()

    @JvmField
    val performStopTwoParams: Method? = runCatching {
        activityThread!!.getDeclaredMethod("performStopActivity", android.os.IBinder::class.java, Boolean::class.javaPrimitiveType).apply { isAccessible = true }
    }.getOrNull()

    @JvmField
    val requestRelaunchMethod: Method? = runCatching {
        activityThread!!.getDeclaredMethod(
            "requestRelaunchActivity", android.os.IBinder::class.java, List::class.java, List::class.java,
            Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, android.content.res.Configuration::class.java,
            android.content.res.Configuration::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        ).apply { isAccessible = true }
    }.getOrNull()
}

/** Watches the activity being recreated until its old instance is gone. */
class RecreateCallbacks(private var activity: Activity?) : Application.ActivityLifecycleCallbacks {
    @JvmField
    var recreatingToken: Any? = null

    override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(a: Activity) {}
    override fun onActivityResumed(a: Activity) {}
    override fun onActivityPaused(a: Activity) {}
    override fun onActivityStopped(a: Activity) {}
    override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(a: Activity) {
        if (activity === a) activity = null
    }
}
