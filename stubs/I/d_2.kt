// Stand-in for Firestore's stream observer (Firestore is not served): the stream it reports to.
package I

class d_2(@JvmField val d: Any?)
