// Stand-in for Firestore's auth User (Firestore is not served) as app.support.TaskDispatcher names it.
package auth

data class User(@JvmField val uid: String?)
