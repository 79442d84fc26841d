// Stand-in for LocalBroadcastManager's private BroadcastRecord (androidx.localbroadcastmanager keeps it
// private): a sent intent with the receiver records that matched it, queued until
// ui.dialog.DialogHandler delivers it.
package broadcast;

import android.content.Intent;

import java.util.ArrayList;

public final class BroadcastRecord {
    public final Intent intent;
    public final ArrayList receivers;

    public BroadcastRecord(Intent intent, ArrayList receivers) {
        this.intent = intent;
        this.receivers = receivers;
    }
}
