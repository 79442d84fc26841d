// Stand-in for a Firestore internal (Firestore is not served) built by app.support.ReceiverLambda's
// library branch 16 from a database id.
package n4

class n_2(@JvmField val a: Any?)
