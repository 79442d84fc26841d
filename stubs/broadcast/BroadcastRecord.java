// Stand-in for LocalBroadcastManager's private BroadcastRecord (androidx.localbroadcastmanager keeps it
// private): ui.dialog.DialogHandler's library branch only names the type of the pending records.
package broadcast;

public final class BroadcastRecord {
}
