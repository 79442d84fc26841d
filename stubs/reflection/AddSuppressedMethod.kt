// Stand-in for the Kotlin standard library's internal reflective handle on Throwable.addSuppressed,
// which helpers.CydevexHelpers.addSuppressedCompat uses below API 19.
package reflection

import java.lang.reflect.Method

object AddSuppressedMethod {
    @JvmField
    val method: Method? = runCatching { Throwable::class.java.getMethod("addSuppressed", Throwable::class.java) }.getOrNull()
}
