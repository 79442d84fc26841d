// Stand-in for Firestore's LocalStore (Firestore is not served): its index manager and local documents view.
package j4

abstract class f_2 {
    abstract val b: q_2
    abstract val f: LocalDocumentsView
}
