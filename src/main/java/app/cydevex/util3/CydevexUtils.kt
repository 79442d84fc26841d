package app.cydevex.util3

import android.content.Context
import androidx.core.content.edit

/** Package lists kept as string sets in `cydevex_prefs` (ignored usage apps, hidden picker apps). */
object CydevexUtils {
    private const val PREFS = "cydevex_prefs"

    /** Loads the store, so reads that follow don't wait on the disk. */
    @JvmStatic
    fun ensureLoaded(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
    }

    /** The set stored under [key]; empty when missing or of another type. */
    @JvmStatic
    fun getStringSet(context: Context, key: String): Set<String> =
        runCatching { context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(key, emptySet()) }
            .getOrNull()?.filter { it.isNotBlank() }?.toSet() ?: emptySet()

    /** Stores [packages] under [key], without blank names. */
    @JvmStatic
    fun saveResolvedPackages(context: Context, key: String, packages: Collection<String>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
            putStringSet(key, packages.map { it.trim() }.filter { it.isNotEmpty() }.toSet())
        }
    }
}
