package app.support;

import android.app.Activity;
import android.content.Intent;

import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity;

public final class SetResultRunnable implements Runnable {
    public final boolean alreadyPaired;
    public final NfcWriteWaitingActivity activity;
    public final String uid;

    public SetResultRunnable(NfcWriteWaitingActivity nfcWriteWaitingActivity, String uid, boolean alreadyPaired) {
        this.activity = nfcWriteWaitingActivity;
        this.uid = uid;
        this.alreadyPaired = alreadyPaired;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.putExtra("result", "ok");
        String uid = this.uid;
        // The uid extra is left out when null, so receivers must handle a missing key.
        if (uid != null) {
            intent.putExtra("uid", uid);
        }
        // The result is always "ok"; the paired flag is always sent.
        intent.putExtra("already_paired", this.alreadyPaired);
        Activity activity = this.activity;
        // setResult must come before finish, or the caller would not receive this result.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
