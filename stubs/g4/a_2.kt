// Stand-in for Firestore's App Check token provider (Firestore is not served): the lock its deferred handler takes.
package g4

abstract class a_2
