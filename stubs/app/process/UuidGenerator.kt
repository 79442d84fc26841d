// Stand-in for Firebase Sessions' UuidGenerator (firebase-sessions is not served): where the
// process tagger gets the uuid of this run.
package app.process

import java.util.UUID

interface UuidGenerator {
    fun next(): UUID = UUID.randomUUID()
}
