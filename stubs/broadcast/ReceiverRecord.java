// Stand-in for LocalBroadcastManager's private ReceiverRecord (androidx.localbroadcastmanager keeps it
// private): a receiver with its filter, the entry type of ui.dialog.LocalBroadcastManager's
// actionFilters lists.
package broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public final class ReceiverRecord {
    public final IntentFilter filter;
    public final BroadcastReceiver receiver;
    /** Set while a send is matching, so an entry listed twice is queued once. */
    public boolean broadcasting;

    public ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
        this.filter = filter;
        this.receiver = receiver;
    }
}
