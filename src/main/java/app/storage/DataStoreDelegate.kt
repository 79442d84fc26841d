/*
 * A property delegate that lazily builds one preferences store per delegate instance and caches
 * it. It uses double-checked locking: the volatile field is read without the lock, then checked
 * again inside it, so concurrent first calls build only one store. Migrations and the serializer
 * receive the application context.
 */
package app.storage

import android.content.Context
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope

import app.list.SwitchableAction

import app.menu.SharedHelper

import app.process.DeferredAction

import app.statistics.StatsLambda as StatsQueries

import cydevex.util.CydevexUtils

import kotlin.reflect.KProperty

class DataStoreDelegate(
    val name: String,
    val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    val produceMigrations: (Context) -> List<*>,
    val scope: CoroutineScope,
) {
    /**
     * Marked volatile so a store published by one thread is visible to others on the unlocked fast
     * path.
     */
    @Volatile var cachedStore: q0.c_2? = null
    val lock = Any()

    // Builds the store only once; later calls return the cached instance.
    fun getValue(thisRef: Context, property: KProperty<*>): q0.c_2 {
        return cachedStore ?: synchronized(lock) {
            // A second check inside the lock stops a thread that waited from building a second
            // store.
            cachedStore ?: run {
                // Uses the application context, so the cached store does not keep the caller's
                // context, such as an activity, alive.
                val applicationContext = thisRef.applicationContext
                val safeCorruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = corruptionHandler
                val migrations = produceMigrations(applicationContext)
                val safeSerializer =
                    SwitchableAction(9, applicationContext, this@DataStoreDelegate)
                q0.c_2(
                    q0.c_2(
                        m0.O_2(
                            m0.T_2(
                                q0.g_2,
                                StatsQueries(22),
                                DeferredAction(safeSerializer, 17)
                            ),
                            listOf(m0.e_2(migrations, null)),
                            safeCorruptionHandler ?: SharedHelper(17),
                            scope
                        )
                    )
                ).also { cachedStore = it }
            }
        }
    }
}
