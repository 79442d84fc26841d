// Stand-in for an unidentified library flow over an EditText (t2.c_2) that CydevexAdapter kinds 5 and 10 carry: the text after each change.
package t2

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow

class c_2(private val text: EditText) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        callbackFlow<Any?> {
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    trySend(s?.toString())
                }
            }
            text.addTextChangedListener(watcher)
            awaitClose { text.removeTextChangedListener(watcher) }
        }.collect(collector)
    }
}
