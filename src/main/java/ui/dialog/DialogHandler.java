/*
 * Handler serving three roles chosen by mode. Mode 0 drains the LocalBroadcastManager's pending
 * broadcasts and calls each matched receiver. Mode 1 binds a PreferenceFragmentCompat's preference
 * screen to its list view. Mode 2, from the no-argument constructor, routes dialog button clicks
 * and dismiss requests.
 */
package ui.dialog;

import broadcast.BroadcastRecord;
import broadcast.ReceiverRecord;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;

import java.lang.ref.WeakReference;

public final class DialogHandler extends Handler {

    /**
     * 0 for broadcasts, 1 for preferences, and any other value for dialogs.
     */
    public final int mode;
    public Object target;
    /**
     * Uses the calling thread's looper and leaves target null. Target must hold a WeakReference to
     * the dialog before a button message arrives, or the dereference throws.
     */
    public DialogHandler() {
        super();
        mode = 2;
    }

    public DialogHandler(Object target, Looper looper, int mode) {
        super(looper);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message message) {
        int value = this.mode;
        switch(value) {
            case 0:
                if (message.what == 1) {
                    Object owner = this.target;

                    BroadcastRecord[] records;
                    // Loops until pending is empty, so broadcasts sent while receivers run are
                    // also delivered by this same message.
                    while(true) {
                        LocalBroadcastManager manager = (LocalBroadcastManager)owner;
                        // This is the same lock sendBroadcast holds, so taking the snapshot and
                        // clearing pending cannot interleave with a send. Receivers are then
                        // called outside the lock, so a slow receiver does not block other
                        // senders.
                        synchronized(manager.receivers) {
                            if ((value = manager.pending.size()) <= 0) {
                                break;
                            }

                            records = new BroadcastRecord[value];
                            manager.pending.toArray(records);
                            manager.pending.clear();
                        }

                        // Records are delivered in the order they were queued, and within a record
                        // in the order of the matched receivers.
                        for (BroadcastRecord record : records) {
                            for (int i = 0; i < record.receivers.size(); i++) {
                                ((ReceiverRecord)record.receivers.get(i)).receiver.onReceive(manager.context, record.intent);
                            }
                        }
                    }
                    return;
                }

                // Other message codes in this mode fall back to the default Handler behaviour.
                super.handleMessage(message);
                break;
            case 1:
                if (message.what == 1) {
                    PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)this.target;
                    PreferenceGroup group = fragment.getPreferenceManager().getPreferenceScreen();
                    // With no preference screen set yet, nothing is bound and the message is
                    // dropped.
                    if (group != null) {
                        PreferenceGroupAdapter adapter = new PreferenceGroupAdapter(group);
                        fragment.getListView().setAdapter(adapter);
                        group.onAttached();
                    }
                }
                break;
            default:
                value = message.what;
                switch(value) {
                    // Button codes are the negative DialogInterface constants (-3, -2, -1), so
                    // they cannot collide with the dismiss code 1 below.
                    case DialogInterface.BUTTON_NEUTRAL:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_POSITIVE:
                        // The listener travels in obj and the button code in what. The dialog
                        // comes from the weak reference and is passed to onClick even if it has
                        // been collected to null.
                        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener)message.obj;
                        DialogInterface dialog = (DialogInterface)((WeakReference)this.target).get();
                        listener.onClick(dialog, message.what);
                        break;
                    default:
                        // Code 1 carries the dialog in obj and dismisses it; any other code is
                        // ignored.
                        if (message.what == 1) {
                            DialogInterface shown = (DialogInterface)message.obj;
                            shown.dismiss();
                        }
                }
        }

    }
}
