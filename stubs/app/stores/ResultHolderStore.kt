// Stand-in for the credentials bridge's result store (restricted in the library), whose executor
// SwitchableAction 6 hands the completion to.
package app.stores

import java.util.concurrent.Executor

class ResultHolderStore(private val executor: Executor) {
    fun executor(): Executor = executor
}
