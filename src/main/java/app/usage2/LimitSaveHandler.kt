package app.usage2

import android.content.Context
import app.profiles.util.CydevexUtils
import apps.setUsageLimit
import sessions.setSessionLimit

/** Receives the limit dialog's three values: minutes a day, opens a day, minutes a session. */
interface SaveCallback {
    fun save(daily: Int, opens: Int, session: Int)
}

/** Stores the limits of [pkg] in [modeName] (0 removes one), then runs [onDone]. */
class LimitSaveHandler(
    private val context: Context,
    private val modeName: String,
    private val pkg: String,
    private val previousDaily: Int,
    private val previousOpens: Int,
    private val onDone: (() -> Unit)?,
) : SaveCallback {
    override fun save(daily: Int, opens: Int, session: Int) {
        setUsageLimit(context, modeName, pkg, daily)
        CydevexUtils.setAttemptLimit(context, modeName, pkg, opens)
        setSessionLimit(context, modeName, pkg, session)
        onDone?.invoke()
    }
}
