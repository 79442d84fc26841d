// Stand-in for DataStore's CorruptionHandler (internal to androidx.datastore.core): what a store does with a corrupt file; app.menu.SharedHelper's rethrows.
package m0

import androidx.datastore.core.CorruptionException

interface c_2 {
    fun rethrowChecked(exception: CorruptionException): Any?
}
