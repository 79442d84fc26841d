package app.tasks

import app.account.AuthToastCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

/** Kind 7: the e-mail sign-up's completion, handed to the dialog's callback with its error. */
class ContextFactory(val kind: Int, val callback: AuthToastCallback, val auth: FirebaseAuth) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        callback.invoke(task.isSuccessful, task.exception)
    }
}
