// Stand-in for DataStore's internal SimpleActor (androidx.datastore.core keeps it internal): the
// message queue that the actor's completion branch, merged into app.support.SupportReportSender
// (kind 7), closes and drains.
package B0

import kotlinx.coroutines.channels.Channel

abstract class b_2 {
    @JvmField
    val d: Channel<Any?> = Channel(Channel.UNLIMITED)

    // Firestore's SQLiteRemoteDocumentCache (not served) under the same R8 name, as
    // app.account.CallbackDispatcher's index backfill reads it: documents of collections past an
    // offset, and one document.
    abstract fun n(collections: List<Any?>, offset: k4.b_2, limit: Int, a: Any?, b: Any?, c: Any?): MutableMap<Any?, Any?>

    abstract fun k(key: Any?): Any?
}
