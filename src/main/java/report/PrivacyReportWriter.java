/*
 * A coroutine body that runs exportReport with the dialog, screen, target uri and backup
 * selection, then finishes. label holds the step: 0 before the call, 1 after it has suspended.
 */
package report;

import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import app.about.tiles.ReportExportCoroutineKt;
import app.backup.BackupSelection;
import at.solmerel.cydevex.lite.feature.about.PrivacyReportActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** The privacy report export launched on the screen's lifecycle scope: runs exportReport once. */
public final class PrivacyReportWriter extends SuspendLambda implements Function2<Object, Object, Object> {
    private final AlertDialog dialog;
    private final PrivacyReportActivity activity;
    private final Uri uri;
    private final BackupSelection selection;
    private int label;

    public PrivacyReportWriter(AlertDialog dialog, PrivacyReportActivity activity, Uri uri, BackupSelection selection, Continuation continuation) {
        super(2, continuation);
        this.dialog = dialog;
        this.activity = activity;
        this.uri = uri;
        this.selection = selection;
    }

    @Override
    public Continuation create(Object value, Continuation continuation) {
        // Each start gets a new instance with the same four values, so step state is never shared
        // between runs.
        return new PrivacyReportWriter(dialog, activity, uri, selection, continuation);
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return ((PrivacyReportWriter) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (label == 0) {
            // A failure passed in at the start is rethrown before the export begins.
            ResultKt.throwOnFailure(result);
            label = 1;
            // label is set first, so when exportReport suspends and later resumes this method, the
            // second branch runs.
            if (ReportExportCoroutineKt.exportReport(dialog, activity, uri, selection, this) == suspended) return suspended;
        } else if (label == 1) {
            // On resume, an error from exportReport is rethrown here; otherwise the coroutine ends
            // with Unit.
            ResultKt.throwOnFailure(result);
        } else {
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
