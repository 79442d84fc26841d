/*
 * Runs one of four jobs on an Activity, chosen by the action code: 0 shows the billing-unavailable
 * toast, 1 recreates the activity, 2 reapplies IME insets to the content view several times, and
 * any other code passes the activity to ActivityUpdater. Below API 28, action 1 first tries a
 * reflective path that registers RecreateCallbacks around the recreate or relaunch. It falls back
 * to a plain recreate whenever that path is unavailable or fails.
 */
package app.billing

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.Toast
import at.solmerel.cydevex.lite.R
import insets.ImeInsetsAction
import recreate.RecreateCallbacks
import recreate.RecreateReflection
import update.ActivityUpdater

class ActivityTask(val activity: Activity, val action: Int) : Runnable {
        override fun run() {
            when (action) {
                0 -> Toast.makeText(activity.applicationContext, R.string.premium_billing_unavailable, Toast.LENGTH_LONG).show()
                1 -> {
                    // A finishing activity is not recreated at all.
                    if (!activity.isFinishing) {
                        if (Build.VERSION.SDK_INT >= 28) {
                            activity.recreate()
                        } else {
                            val api27 = Build.VERSION.SDK_INT == 27
                            val relaunchMethod = RecreateReflection.requestRelaunchMethod
                            // The reflective path needs the relaunch method only on API 27. On
                            // every API below 28 it also needs at least one of the two performStop
                            // lookups; otherwise control drops to the plain recreate.
                            if ((!api27 || relaunchMethod != null) &&
                                (RecreateReflection.performStopTwoParams != null || RecreateReflection.performStopThreeParams != null)) {
                                try {
                                    val token = RecreateReflection.tokenField.get(activity)
                                    if (token != null) {
                                        val activityThread = RecreateReflection.mainThreadField.get(activity)
                                        if (activityThread != null) {
                                            val application = activity.application
                                            val callbacks = RecreateCallbacks(activity)
                                            application.registerActivityLifecycleCallbacks(callbacks)
                                            val handler = RecreateReflection.mainHandler
                                            // The token is assigned through the handler rather
                                            // than directly. The unregister in finally is posted
                                            // to the same handler later, so in queue order the
                                            // token is set before the callbacks are removed.
                                            handler.post { callbacks.recreatingToken = token }
                                            try {
                                                if (api27) {
                                                    relaunchMethod!!.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                                                } else {
                                                    activity.recreate()
                                                }
                                            } finally {
                                                handler.post { application.unregisterActivityLifecycleCallbacks(callbacks) }
                                            }
                                            return
                                        }
                                    }
                                } catch (th: Throwable) {
                                    // Fall back to a plain recreate below
                                }
                            }
                            // Reached when the reflective path is unavailable, when the token or
                            // thread is null, or after any throw inside it, including one from the
                            // relaunch call itself.
                            activity.recreate()
                        }
                    }
                }

                2 -> runCatching {
                    val rootView = activity.findViewById<View?>(android.R.id.content) ?: return@runCatching
                    val applyImeInsets = ImeInsetsAction(0, rootView, activity)
                    applyImeInsets.invoke()

                    // Apply again after the layout has had time to settle
                    val delays = longArrayOf(90L, 280L, 650L)
                    // Each post counts its delay from the moment of posting, so with the immediate
                    // call the insets are applied at about 0, 90, 280 and 650 ms, not at
                    // cumulative times.
                    for (j in 0..2) {
                        rootView.postDelayed({ applyImeInsets.invoke() }, delays[j])
                    }
                }

                else -> {
                    runCatching {
                        ActivityUpdater.update(activity)
                    }
                }
            }
        }
    }
