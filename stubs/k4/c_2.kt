// Stand-in for Firestore's FieldIndex.IndexState (Firestore is not served): sequence number and offset.
package k4

class c_2(@JvmField val a: Long, @JvmField val b: b_2)
