// Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelper as its lazy delegate reads it (the
// fields are private in the library): app.process.DeferredAction 6 is that lazy initializer.
package sqlite

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper

class LazyOpenHelper(
    @JvmField val context: Context,
    @JvmField val name: String?,
    @JvmField val callback: SupportSQLiteOpenHelper.Callback,
) {
    @JvmField var writeAheadLoggingEnabled = false
}
