// Stand-in for a Firestore pipeline filter (Firestore is not served): the documents of a list that pass it.
package f4

abstract class y_2 {
    abstract fun a(documents: List<Any?>): List<Any?>
}
