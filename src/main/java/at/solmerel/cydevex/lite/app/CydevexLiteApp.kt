package at.solmerel.cydevex.lite.app

import android.app.Application

/**
 * The Application: starts the start-up work (app.startup.StartupTask) when the process starts.
 */
class CydevexLiteApp : Application() {
    override fun onCreate() {
        super.onCreate()
    }

    companion object {
        /** Read by the start-up executor's initializer (InitTask 10) before it builds the executor. */
        @JvmField
        val initToken: Any = Any()

        /** Read by NamedThreadFactory before it names the start-up thread. */
        const val stable: Int = 0
    }
}
