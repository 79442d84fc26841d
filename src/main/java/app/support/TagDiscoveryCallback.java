package app.support;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity;

/**
 * Reader-mode callback; NfcAdapter calls onTagDiscovered off the main thread, so nothing here
 * touches views directly.
 */
public final class TagDiscoveryCallback implements NfcAdapter.ReaderCallback {
    public final NfcWriteWaitingActivity activity;

    public TagDiscoveryCallback(NfcWriteWaitingActivity nfcWriteWaitingActivity) {
        this.activity = nfcWriteWaitingActivity;
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        // Hand the discovered tag over to the UI thread.
        Activity activity = this.activity;
        activity.runOnUiThread(new TaskDispatcher(0, activity, tag));
    }
}
