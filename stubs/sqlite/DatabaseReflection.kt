// Stand-in for androidx.sqlite's FrameworkSQLiteDatabase companion, whose getThreadSession lazy (the
// one app.process.InitTask's branch 8 builds) is private in the library: hands back that lazy.
package sqlite

import java.lang.reflect.Method

@Suppress("UNCHECKED_CAST")
object DatabaseReflection {
    val threadSessionMethod: Lazy<Method?> by lazy {
        Class.forName("androidx.sqlite.db.framework.FrameworkSQLiteDatabase")
            .getMethod("access\$getGetThreadSessionMethod\$delegate\$cp").invoke(null) as Lazy<Method?>
    }
}
