// Stand-in for Firebase Auth's internal e-mail requests (sign-up D_2, sign-in z_2): Q runs the request
// on the local FirebaseAuth stand-in.
package E3

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

@Suppress("UNCHECKED_CAST")
class D_2(val auth: FirebaseAuth, val email: String, val password: String, val kind: Int) {
    fun Q(auth: FirebaseAuth, tenantId: String?, handler: Any?): Task<Any?> =
        auth.createUserWithEmailAndPassword(email, password) as Task<Any?>
}

@Suppress("UNCHECKED_CAST")
class z_2(val auth: FirebaseAuth, val email: String, val isLink: Boolean, val link: String?, val password: String, val tenantId: String?) {
    fun Q(auth: FirebaseAuth, tenantId: String?, handler: Any?): Task<Any?> =
        auth.signInWithEmailAndPassword(email, password) as Task<Any?>
}
