package at.solmerel.cydevex.lite.app

import android.app.Application
import androidx.preference.PreferenceManager
import app.handlers.PrefChoiceListener
import app.process.InitTask
import app.startup.StartupTask
import java.util.concurrent.ExecutorService

/**
 * The Application: starts the start-up work (app.startup.StartupTask) when the process starts, on
 * the start-up thread: state reconcile and protection notification (kind 3), then the launcher
 * shortcuts (kind 7).
 */
class CydevexLiteApp : Application() {
    override fun onCreate() {
        super.onCreate()
        PrefChoiceListener.applyThemeMode(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_theme_mode", "system"))
        registerActivityLifecycleCallbacks(app.applock.AppLockGate)
        startupExecutor.execute(StartupTask(this, this))
        startupExecutor.execute(StartupTask(this, 7))
    }

    companion object {
        /** Read by the start-up executor's initializer (InitTask 10) before it builds the executor. */
        @JvmField
        val initToken: Any = Any()

        /** Read by NamedThreadFactory before it names the start-up thread. */
        const val stable: Int = 0

        /** One daemon thread, "CydevexLiteStartup", that InitTask 10 builds. */
        @JvmStatic
        val startupExecutor: ExecutorService by lazy { InitTask(10)() as ExecutorService }
    }
}
