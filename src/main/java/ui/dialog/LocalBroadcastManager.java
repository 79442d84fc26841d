/*
 * In-process broadcast bus. sendBroadcast matches an intent against the receiver records listed
 * under its action and queues the matches as one BroadcastRecord in pending. A DialogHandler in
 * mode 0 then drains pending on the main looper and calls the receivers. The receivers map doubles
 * as the lock for pending, and getInstance hands out one shared instance.
 */
package ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import broadcast.BroadcastRecord;
import broadcast.ReceiverRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class LocalBroadcastManager {

    public final HashMap receivers = new HashMap();
    /**
     * Maps an action string to the ReceiverRecords whose filters are checked for it; an action
     * with no entry matches nothing.
     */
    public final HashMap actionFilters = new HashMap();
    public static LocalBroadcastManager instance = null;
    public static final Object lock = new Object();
    /**
     * BroadcastRecords waiting for the handler; read and written only under the receivers lock in
     * the code here.
     */
    public final ArrayList pending = new ArrayList();
    public final Context context;
    public final Handler handler;

    public LocalBroadcastManager(Context context) {
        this.context = context;
        // The handler is bound to the context's main looper, so receivers are called on the main
        // thread whichever thread sends.
        this.handler = new DialogHandler(this, context.getMainLooper(), 0);
    }

    /**
     * Holding the lock means only one instance is ever created. Storing the application context
     * keeps the singleton from holding on to an activity passed in.
     */
    public static LocalBroadcastManager getInstance(Context holder) {
        Object monitor = lock;
        synchronized(monitor) {
            if (instance == null) {
                LocalBroadcastManager created = new LocalBroadcastManager(holder.getApplicationContext());
                instance = created;
            }

            return instance;
        }
    }

    public final void sendBroadcast(Intent intent) {
        HashMap monitor = this.receivers;
        synchronized(monitor) {
            String action = intent.getAction();
            // The MIME type, data, scheme and categories are all read up front and passed to every
            // filter match below.
            String type = intent.resolveTypeIfNeeded(this.context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                intent.toString();
            }

            ArrayList entries = (ArrayList)this.actionFilters.get(action);
            if (entries != null) {
                if (debug) {
                    entries.toString();
                }

                // Matching entries are queued as one record, and the handler delivers them on the
                // main thread.
                ArrayList matched = null;
                for (int i = 0; i < entries.size(); i++) {
                    ReceiverRecord record = (ReceiverRecord)entries.get(i);
                    // IntentFilter.match returns a negative code on a mismatch. The broadcasting
                    // flag skips a record already taken in this pass, so a record listed twice
                    // under one action is queued only once.
                    if (!record.broadcasting && record.filter.match(action, type, scheme, data, categories, "LocalBroadcastManager") >= 0) {
                        if (matched == null) {
                            matched = new ArrayList();
                        }
                        matched.add(record);
                        record.broadcasting = true;
                    }
                }
                if (matched != null) {
                    // Flags are reset after the scan so the next send can match the same records
                    // again.
                    for (int i = 0; i < matched.size(); i++) {
                        ((ReceiverRecord)matched.get(i)).broadcasting = false;
                    }
                    this.pending.add(new BroadcastRecord(intent, matched));
                    // Only one drain message is queued at a time. Later sends before it runs just
                    // add to pending, and the single drain delivers them all in order.
                    if (!this.handler.hasMessages(1)) {
                        this.handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }
}
