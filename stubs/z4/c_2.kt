// Stand-in for Firestore's user-data reader (Firestore is not served), passed along by
// app.support.ReceiverLambda's library branch 17.
package z4

class c_2
