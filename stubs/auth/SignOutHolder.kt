// Stand-in for the Play services sign-out runnable's holder (internal to play-services-base), which
// DispatchTask id 26 reads.
package auth

class SignOutHolder(@JvmField val client: Any)
