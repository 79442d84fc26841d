// Stand-in for firebase-components' Provider as the merged TaskDispatcher branches 5 and 6 use it.
package inject

fun interface ProviderResult<T> {
    fun get(): T
}
