package app.support;

import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Callback that starts pairing again for the stored uid on the stored activity.
 */
public final class PairingRetryAction implements Function0<Unit> {
    public final int kind;
    public final NfcWriteWaitingActivity activity;
    public final String uid;

    public PairingRetryAction(NfcWriteWaitingActivity nfcWriteWaitingActivity, String uid, int kind) {
        this.kind = kind;
        this.activity = nfcWriteWaitingActivity;
        this.uid = uid;
    }

    @Override
    public final Unit invoke() {
        // Every kind makes the same startPairing call with false, null and 4.
        switch (this.kind) {
            case 0:
                NfcWriteWaitingActivity.startPairing(this.activity, this.uid, false, null, 4);
                return Unit.INSTANCE;
            default:
                NfcWriteWaitingActivity.startPairing(this.activity, this.uid, false, null, 4);
                return Unit.INSTANCE;
        }
    }
}
