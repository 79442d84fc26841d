// Stand-in for androidx.credentials' internal request holder: its callback and executor.
package requests

import credentials.ResultCallback
import java.util.concurrent.Executor

abstract class ResultHolder<T> {
    abstract fun callback(): ResultCallback<T>
    abstract fun executor(): Executor
}
