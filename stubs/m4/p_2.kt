// Stand-in for a Firestore internal (Firestore is not served) whose accessor b() the merged lambda
// app.support.AppViewHolder calls in its library branch 15. The app never creates one.
package m4

abstract class p_2 {
    abstract fun b(): Any?
}
