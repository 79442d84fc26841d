// Stand-in for Firestore's SQLitePersistence (Firestore is not served): a bound query run row by row or as a cursor, and a statement run with arguments.
package app.runner

import android.database.Cursor

abstract class w_2 {
    abstract fun g(sql: String): Query

    abstract fun b(sql: String, args: Array<Any?>)

    abstract class Query {
        abstract fun h(args: Array<Any?>): Query

        abstract fun t(row: (Cursor) -> Unit)

        abstract fun T(): Cursor
    }
}
