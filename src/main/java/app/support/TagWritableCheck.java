package app.support;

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

/**
 * Coroutine body that probes a tag without writing and returns WRITABLE, NOT_WRITABLE or
 * TRANSIENT_FAILURE.
 */
public final class TagWritableCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NfcWriteWaitingActivity activity;
    public final Tag tag;

    public TagWritableCheck(NfcWriteWaitingActivity nfcWriteWaitingActivity, Tag tag, Continuation continuation) {
        super(2, continuation);
        this.activity = nfcWriteWaitingActivity;
        this.tag = tag;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TagWritableCheck(this.activity, this.tag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Each call builds a fresh instance, so every run has its own continuation.
        return ((TagWritableCheck) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Ndef.get returns null when the tag does not support NDEF.
        Ndef ndef = Ndef.get(this.tag);
        if (ndef != null) {
            try {
                ndef.connect();
                return ndef.isWritable() ? TagWriteCheck.WRITABLE : TagWriteCheck.NOT_WRITABLE;
            } catch (TagLostException e) {
                return TagWriteCheck.TRANSIENT_FAILURE;
            } catch (IOException e) {
                return TagWriteCheck.TRANSIENT_FAILURE;
            } catch (Throwable e) {
                return TagWriteCheck.NOT_WRITABLE;
            } finally {
                // Runs even after the return in try; close errors are discarded so they never
                // replace the result.
                try {
                    ndef.close();
                } catch (Throwable th) {
                }
            }
        } else {
            // Tags without NDEF yet count as writable if they can be formatted.
            NdefFormatable instance = NdefFormatable.get(this.tag);
            if (instance == null) {
                return TagWriteCheck.NOT_WRITABLE;
            }
            try {
                instance.connect();
                // A successful connect is enough here; the format itself is not tried, so a later
                // write can still fail.
                return TagWriteCheck.WRITABLE;
            } catch (TagLostException e) {
                return TagWriteCheck.TRANSIENT_FAILURE;
            } catch (IOException e) {
                return TagWriteCheck.TRANSIENT_FAILURE;
            } catch (Throwable e) {
                return TagWriteCheck.NOT_WRITABLE;
            } finally {
                try {
                    instance.close();
                } catch (Throwable th) {
                }
            }
        }
    }
}
