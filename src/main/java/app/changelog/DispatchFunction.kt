/*
 * Acts as a function reference whose index picks one of four behaviours: normalize text, push
 * changed table ids to clients, build an object from a path, or pass a Throwable to the receiver.
 * Each branch casts p1 and receiver to the type it expects, so a mismatched argument throws
 * ClassCastException.
 */
package app.changelog

import H4.x0_2
import android.os.RemoteException
import android.util.Log
import kotlin.concurrent.withLock
import app.room.refresh.i0

// The index selects which bound function reference this instance stands for.
class DispatchFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val index: Int,
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (index) {
            0 -> ReleaseNotes2.normalizeForMatching(p1 as String)
            1 -> {
                val set = p1 as Set<Int>
                val tracker = receiver as J0.i
                // Copies the values of d while holding e, so the loop below runs without holding
                // the lock.
                val wrappers = tracker.e.withLock {
                    tracker.d.values.toList()
                }
                for (wrapper in wrappers) {
                    val tableIds = wrapper.b
                    // With one id, d is reused whole if that id changed. With more ids, each
                    // matching position in b picks the same position in c; for example, b=[3,7]
                    // and set={7} give {c[1]}.
                    val tables: Set<String> = when (tableIds.size) {
                        0 -> emptySet()
                        1 -> if (set.contains(tableIds[0])) wrapper.d else emptySet()
                        else -> buildSet {
                            tableIds.forEachIndexed { position, tableId ->
                                if (set.contains(tableId)) {
                                    add(wrapper.c[position])
                                }
                            }
                        }
                    }
                    if (tables.isNotEmpty()) {
                        val client = wrapper.a.c as J0.m_2
                        // Clients whose flag e is set are skipped.
                        if (client.e.get()) {
                            continue
                        }
                        try {
                            client.g?.broadcastInvalidation(client.f, tables.toTypedArray())
                        } catch (e: RemoteException) {
                            Log.w("ROOM", "Cannot broadcast invalidation", e)
                        }
                    }
                }
                Unit
            }
            2 -> {
                val path = p1 as k4.m_2
                val builder = x0_2.b0()
                builder.k("/" + path.h())
                builder.b() as x0_2
            }
            else -> {
                (receiver as i0).k(p1 as Throwable)
                Unit
            }
        }
    }
}
