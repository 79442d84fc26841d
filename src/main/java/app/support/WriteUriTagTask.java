package app.support;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

import java.io.IOException;

public final class WriteUriTagTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NfcWriteWaitingActivity activity;
    public final String uri;
    public final Tag tag;

    public WriteUriTagTask(NfcWriteWaitingActivity nfcWriteWaitingActivity, String uri, Tag tag, Continuation continuation) {
        super(2, continuation);
        this.activity = nfcWriteWaitingActivity;
        this.uri = uri;
        this.tag = tag;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new WriteUriTagTask(this.activity, this.uri, this.tag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((WriteUriTagTask) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // OK stays only if no branch or catch replaces it.
        TagWriteResult tagWriteResult = TagWriteResult.OK;
        Ndef ndef = null;
        NdefFormatable formatable = null;
        try {
            // A single URI record; tags without NDEF are formatted with it.
            NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{NdefRecord.createUri(this.uri)});
            ndef = Ndef.get(this.tag);
            if (ndef != null) {
                ndef.connect();
                if (!ndef.isWritable()) {
                    tagWriteResult = TagWriteResult.NOT_WRITABLE;
                } else if (ndef.getMaxSize() < ndefMessage.toByteArray().length) {
                    tagWriteResult = TagWriteResult.TOO_SMALL;
                } else {
                    ndef.writeNdefMessage(ndefMessage);
                }
            } else {
                formatable = NdefFormatable.get(this.tag);
                if (formatable == null) {
                    // Nothing is open yet, so the finally block closes nothing.
                    return TagWriteResult.UNSUPPORTED;
                }
                formatable.connect();
                // format writes the message while formatting, so no separate write follows.
                formatable.format(ndefMessage);
            }
        } catch (TagLostException e) {
            // TagLostException extends IOException; both mean the link dropped and map to
            // TRANSIENT_FAILURE.
            tagWriteResult = TagWriteResult.TRANSIENT_FAILURE;
        } catch (IOException e) {
            tagWriteResult = TagWriteResult.TRANSIENT_FAILURE;
        } catch (SecurityException e) {
            tagWriteResult = TagWriteResult.NOT_WRITABLE;
        } catch (FormatException e) {
            // FormatException can come from writeNdefMessage or format and maps to UNSUPPORTED.
            tagWriteResult = TagWriteResult.UNSUPPORTED;
        } catch (Throwable th) {
            // Any other throwable ends as FAILED rather than propagating out of the coroutine.
            tagWriteResult = TagWriteResult.FAILED;
        } finally {
            // Each tech is closed on its own; close errors are dropped so the computed result is
            // returned.
            if (ndef != null) {
                try {
                    ndef.close();
                } catch (Exception ignored) {
                }
            }
            if (formatable != null) {
                try {
                    formatable.close();
                } catch (Exception ignored) {
                }
            }
        }
        return tagWriteResult;
    }
}
