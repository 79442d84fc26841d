// Stand-in for appcompat's AppLocalesStorageHelper.SerialExecutor (package-private there), whose
// task wrapper R8 merged into app.support.TaskDispatcher (kinds 10, 27).
package app.cydevex.util

abstract class AppLocaleStore {
    abstract fun scheduleNext()
}
