// Stand-in for DataStore's internal SimpleActor (androidx.datastore.core keeps it internal): the
// message queue that the actor's completion branch, merged into app.support.SupportReportSender
// (kind 7), closes and drains.
package B0

import kotlinx.coroutines.channels.Channel

class b_2 {
    @JvmField
    val d: Channel<Any?> = Channel(Channel.UNLIMITED)
}
