/*
 * Describes this app's processes by asking ActivityManager for running processes under the app's
 * uid. It builds a record for the current process even when that list does not contain it.
 */
package app.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import processname.ProcessNameFallback

object ProcessUtils {

    val typeOne: ProcessType = ProcessType(1)

    val typeTwo: ProcessType = ProcessType(2)


    fun getAppProcesses(context: Context): List<ProcessDetails> {
        val info = context.applicationInfo
        val myUid = info.uid
        val myProcessName = info.processName

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list gives an empty result rather than an
        // error.
        val appProcesses = activityManager?.runningAppProcesses ?: emptyList()

        // A process is marked as default when its name equals the processName from
        // applicationInfo.
        return appProcesses
            .filterNotNull()
            .filter { it.uid == myUid }
            .map { runningAppProcessInfo ->
                ProcessDetails(
                    runningAppProcessInfo.processName,
                    runningAppProcessInfo.pid,
                    runningAppProcessInfo.importance,
                    runningAppProcessInfo.processName == myProcessName)
            }
    }


    fun getCurrentProcess(context: Context): ProcessDetails {
        val myPid = android.os.Process.myPid()
        val foregroundProcess = getAppProcesses(context)
            .firstOrNull { it.pid == myPid }

        if (foregroundProcess != null) {
            return foregroundProcess
        }

        val myProcessName = when {
            Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU -> {
                // Process.myProcessName is used above API 33
                Process.myProcessName()
            }

            Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> {
                // Application.getProcessName is not available before API 28
                ProcessNameFallback.read()
            }

            else -> Application.getProcessName() ?: ProcessNameFallback.read()
        } ?: ""

        // The fallback record has importance 0 and isDefaultProcess false, even if its name
        // matches the default process name. A name that cannot be read becomes an empty string.
        return ProcessDetails(myProcessName, myPid, importance = 0, isDefaultProcess = false)
    }
}
