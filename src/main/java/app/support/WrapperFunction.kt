package app.support

import android.app.Activity
import android.widget.Toast
import at.solmerel.cydevex.lite.R
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Task listeners of the update check: kind 5 hands the result to [target] (a function), kind 6
 * tells the user on [target] (an activity) that the check failed.
 */
class WrapperFunction(private val target: Any, private val kind: Int) : OnSuccessListener<Any?>, OnFailureListener {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (target as (Any?) -> Any?).invoke(result)
    }

    override fun onFailure(error: Exception) {
        val activity = target as Activity
        Toast.makeText(activity, activity.getString(R.string.debug_recheck_failed), Toast.LENGTH_SHORT).show()
    }
}
