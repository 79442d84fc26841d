// Stand-in for Firebase Sessions' process kind marker (firebase-sessions is not served): a tag
// value that tells the two process lists of ProcessUtils apart.
package app.process

data class ProcessType(val value: Int)
