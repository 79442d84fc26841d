package app.storage

import cydevex.util.CydevexUtils

class PreferencesMigrator(
    val prefsMap: o0.d_2,
    val keyFilter: q0.a_2,
) {
    // Copies shared preference entries whose keys are not yet in the current preferences.
    suspend fun migrate(): q0.a_2 {
        val prefs1 = prefsMap
        val b = keyFilter
        val string = b.a().keys
        val store = ArrayList<String>()
        string.forEach { d ->
            store.add(d.a)
        }
        // A null key set copies every shared preference. Otherwise only the listed keys are
        // copied.
        val set = prefs1.a.all.filterKeys { prefs1.b?.contains(it) != false }
        val mutableSetMap = set.mapValues {
            val value = it.value
            // Sets are copied into new sets before they are written.
            if (value is Set<*>) value.toSet() else value
        }
        // Keys already in the current preferences are skipped, so existing values are kept.
        val mutableKVFiltered = mutableSetMap.filterKeys { it !in store }
        val data = q0.a_2(b.a().toMutableMap(), false)
        // Values of any other type match no branch and are dropped.
        mutableKVFiltered.forEach { (key, value) ->
            when (value) {
                is Int -> data.f(q0.d_2(key), value)
                is String -> data.f(CydevexUtils.createNameKey(key), value)
                is Float -> data.f(q0.d_2(key), value)
                is Long -> data.f(CydevexUtils.createNameKeyAlt(key), value)
                is Boolean -> data.f(q0.d_2(key), value)
                is Set<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    data.f(CydevexUtils.createNameKeyFallback(key), value as Set<String>)
                }
            }
        }
        return q0.a_2(data.a().toMutableMap(), true)
    }
}
