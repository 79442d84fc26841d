package ui.dialog;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide broadcast registry. receivers is also the lock that guards pending, and the mode-0
 * DialogHandler shares it.
 */
public final class LocalBroadcastManager {

    public final HashMap receivers = new HashMap();
    public final HashMap actionFilters = new HashMap();
    public static LocalBroadcastManager instance = null;
    public static final Object lock = new Object();
    public final ArrayList pending = new ArrayList();
    public final Context context;

    public LocalBroadcastManager(Context context) {
        this.context = context;
        new DialogHandler(this, context.getMainLooper(), 0);
    }

    /**
     * Created once under lock from the application context. Later calls return that first instance
     * whatever holder they pass.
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
        // The whole resolution runs under the receivers lock, so it cannot interleave with a drain
        // of pending.
        synchronized(monitor) {
            intent.getAction();
            intent.resolveTypeIfNeeded(this.context.getContentResolver());
            intent.getData();
            intent.getScheme();
            intent.getCategories();
            boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                intent.toString();
            }

            // Lookup is by action only. An action with no entries, or an empty list, returns
            // without doing anything.
            ArrayList entries = (ArrayList)this.actionFilters.get(intent.getAction());
            if (entries != null) {
                if (debug) {
                    entries.toString();
                }

                if (entries.size() > 0) {
                    if (entries.get(0) != null) {
                        throw new ClassCastException();
                    }
                    if (debug) {
                        throw null;
                    }
                    throw null;
                }
            }
        }
    }
}
