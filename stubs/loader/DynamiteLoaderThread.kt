// Stand-in for play-services-auth's sign-in loader internals (zbc, an AsyncTaskLoader: its private client set and semaphore, and AsyncTaskLoader's package-private executePendingTask) that the load task merged into app.task.BackgroundTask reaches; a view on the real loader by reflection.
package loader

import androidx.loader.content.AsyncTaskLoader
import com.google.android.gms.auth.api.signin.internal.zbc
import java.util.concurrent.Semaphore

class DynamiteLoaderThread(@JvmField val loader: zbc) {
    @JvmField val clients: Set<*> = field("zbb") as Set<*>
    @JvmField val semaphore: Semaphore = field("zba") as Semaphore

    private fun field(name: String): Any = zbc::class.java.getDeclaredField(name).apply { isAccessible = true }.get(loader)!!

    fun execute() {
        AsyncTaskLoader::class.java.getDeclaredMethod("executePendingTask").apply { isAccessible = true }.invoke(loader)
    }
}
