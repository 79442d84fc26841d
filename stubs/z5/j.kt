// Stand-in for kotlinx.coroutines' internal SafeCollector (what flow {} collects through), over the real class by reflection.
package z5

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

class j(collector: FlowCollector<Any?>, context: CoroutineContext) : FlowCollector<Any?> {
    private val real: Any = Class.forName("kotlinx.coroutines.flow.internal.SafeCollector")
        .getConstructor(FlowCollector::class.java, CoroutineContext::class.java)
        .newInstance(collector, context)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) = (real as FlowCollector<Any?>).emit(value)

    fun releaseIntercepted() {
        real.javaClass.getMethod("releaseIntercepted").invoke(real)
    }
}
