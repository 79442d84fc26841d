/*
 * In mode 0, reports a restore result: a success toast and screen reload, or a failure toast using
 * the message or a fallback. Any other mode ignores both arguments and refreshes the host's
 * summaries and backup state.
 */
package app.handlers

import android.widget.Toast
import at.solmerel.cydevex.lite.R

class ResultToastHandler(
    val host: PreferencesFragment,
    val mode: Int,
) : Function2<Boolean, String?, Unit> {
    override fun invoke(ok: Boolean, message: String?) {
        when (mode) {
            0 -> {
                val context = host.contextOrNull() ?: return
                if (!host.isReady()) return
                if (ok) {
                    Toast.makeText(context, host.getString(R.string.restore_success), Toast.LENGTH_SHORT).show()
                    host.reloadScreen()
                    return
                }
                val error = message ?: host.getString(R.string.restore_failed_fallback)
                Toast.makeText(
                    context,
                    host.getString(R.string.restore_failed, error),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            else -> {
                // Unlike mode 0, this path needs no context, so it checks only that the host is
                // ready.
                if (!host.isReady()) return
                host.refreshSummaries()
                host.refreshBackupState()
            }
        }
    }
}
