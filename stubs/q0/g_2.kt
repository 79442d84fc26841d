// Stand-in for datastore-preferences' PreferencesFileSerializer (later than datastore 1.1.1, the
// version served here), which app.storage.DataStoreDelegate hands its file storage: the preferences
// file format, read and written by the served okio PreferencesSerializer.
package q0

import androidx.datastore.core.Serializer
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesSerializer
import okio.buffer
import okio.sink
import okio.source
import java.io.InputStream
import java.io.OutputStream

object g_2 : Serializer<Preferences> {
    override val defaultValue: Preferences
        get() = PreferencesSerializer.defaultValue

    override suspend fun readFrom(input: InputStream): Preferences =
        PreferencesSerializer.readFrom(input.source().buffer())

    override suspend fun writeTo(t: Preferences, output: OutputStream) {
        val sink = output.sink().buffer()
        PreferencesSerializer.writeTo(t, sink)
        sink.flush()
    }
}
