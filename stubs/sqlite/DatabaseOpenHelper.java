// Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelper.OpenHelper (private in the library), which
// app.process.DeferredAction 6 creates: forwards the framework's open steps to the Room callback.
package sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;
import app.version.RefHolder;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private final RefHolder dbRef;
    private final SupportSQLiteOpenHelper.Callback callback;

    public DatabaseOpenHelper(Context context, String name, RefHolder dbRef, SupportSQLiteOpenHelper.Callback callback) {
        super(context, name, null, callback.version, db -> callback.onCorruption(wrap(dbRef, db)));
        this.dbRef = dbRef;
        this.callback = callback;
    }

    /** The one wrapper of the framework database, kept in the holder. */
    static FrameworkSQLiteDatabase wrap(RefHolder dbRef, SQLiteDatabase db) {
        Object current = dbRef.value;
        if (!(current instanceof FrameworkSQLiteDatabase) || !((FrameworkSQLiteDatabase) current).isDelegate(db)) {
            current = new FrameworkSQLiteDatabase(db);
            dbRef.value = current;
        }
        return (FrameworkSQLiteDatabase) current;
    }

    /**
     * Unlike androidx.sqlite's OpenHelper, these callbacks run unwrapped: their exceptions are not
     * turned into CallbackException, and no migrated or opened flags are kept.
     */
    @Override public void onConfigure(SQLiteDatabase db) { callback.onConfigure(wrap(dbRef, db)); }

    @Override public void onCreate(SQLiteDatabase db) { callback.onCreate(wrap(dbRef, db)); }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(wrap(dbRef, db), oldVersion, newVersion);
    }

    @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onDowngrade(wrap(dbRef, db), oldVersion, newVersion);
    }

    @Override public void onOpen(SQLiteDatabase db) { callback.onOpen(wrap(dbRef, db)); }

    @Override public synchronized void close() {
        super.close();
        dbRef.value = null;
    }
}
