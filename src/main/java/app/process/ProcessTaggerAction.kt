// Stand-in for the Firebase Sessions lambdas behind ProcessTagger's lazies (firebase-sessions is
// not served): kind 1 is this process's name, any other kind the key of its entry, which is the
// process name.
package app.process

class ProcessTaggerAction(private val tagger: ProcessTagger, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> ProcessUtils.getCurrentProcess(tagger.appContext).processName
        else -> tagger.processNameLazy.value
    }
}
