package app.support

import android.nfc.Tag
import at.solmerel.cydevex.lite.nfc.NfcWriteWaitingActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The waiting screen's work on one discovered tag (TaskDispatcher kind 0 launches it). */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun TagProcessingJob(activity: NfcWriteWaitingActivity, tag: Tag, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { activity.NfcWriteCoroutine(tag) }
