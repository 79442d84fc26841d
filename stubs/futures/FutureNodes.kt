// Stand-ins for androidx.concurrent's AbstractResolvableFuture internals (its Waiter and Listener
// nodes and the future itself, package-private in the library), the types of the abstract
// AtomicHelper members merged into app.cydevex.helpers.CydevexHelpers.
package futures

class WaiterNode(@JvmField var thread: Thread?, @JvmField var next: WaiterNode?)

class ListenerNode(@JvmField val task: Runnable?, @JvmField var next: ListenerNode?)

class FutureState(@JvmField var value: Any?, @JvmField var listeners: ListenerNode?, @JvmField var waiters: WaiterNode?)
