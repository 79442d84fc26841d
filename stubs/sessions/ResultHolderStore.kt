// Stand-in for androidx.credentials' internal session holder: its callback and executor.
package sessions

import credentials.ResultCallback
import java.util.concurrent.Executor

abstract class ResultHolderStore<T> {
    abstract fun callback(): ResultCallback<T>
    abstract fun executor(): Executor
}
