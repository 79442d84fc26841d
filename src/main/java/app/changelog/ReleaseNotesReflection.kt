/*
 * Resolves PackageManager methods by name and parameter types lazily: each Lazy runs getMethod on
 * its first read and caches the Method, and invokeWithArgs then calls one on a given
 * PackageManager.
 */
package app.changelog

import android.content.Intent
import android.content.pm.PackageManager
import java.lang.reflect.Method

/** The int-flag PackageManager lookups used before API 33. */
internal object ReleaseNotesReflection {
    val applicationInfoMethod: Lazy<Method> = lazy {
        PackageManager::class.java.getMethod("getApplicationInfo", String::class.java, Int::class.javaPrimitiveType)
    }
    val packageInfoMethod: Lazy<Method> = lazy {
        PackageManager::class.java.getMethod("getPackageInfo", String::class.java, Int::class.javaPrimitiveType)
    }
    val queryActivitiesMethod: Lazy<Method> = lazy {
        PackageManager::class.java.getMethod("queryIntentActivities", Intent::class.java, Int::class.javaPrimitiveType)
    }

    /**
     * Method.invoke wraps any exception the target throws in InvocationTargetException.
     */
    fun invokeWithArgs(method: Method, target: Any, vararg args: Any?): Any? = method.invoke(target, *args)
}
