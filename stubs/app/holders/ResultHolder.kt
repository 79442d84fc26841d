// Stand-in for the credentials bridge's result holder (restricted in the library), whose executor
// SwitchableAction 4 hands the completion to.
package app.holders

import java.util.concurrent.Executor

class ResultHolder(private val executor: Executor) {
    fun executor(): Executor = executor
}
