// Stand-in for Firestore's DatabaseInfo (Firestore is not served): database id and persistence key.
package h4

class e_2(@JvmField val a: Any?, @JvmField val b: Any?)
