package app.support;

import android.content.DialogInterface;

import at.solmerel.cydevex.lite.nfc.NfcEntryActivity;

/**
 * Cancelling the dialog, e.g. by back press or outside touch, finishes the whole activity.
 */
public final class DialogCancelFinisher implements DialogInterface.OnCancelListener {
    public final NfcEntryActivity activity;

    public DialogCancelFinisher(NfcEntryActivity nfcEntryActivity) {
        this.activity = nfcEntryActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
