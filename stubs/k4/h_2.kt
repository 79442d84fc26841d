// Stand-in for Firestore's DocumentKey (Firestore is not served): the document's path.
package k4

class h_2(@JvmField val a: Any?)
