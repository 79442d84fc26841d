// Stand-in for androidx.credentials' internal wrapper of a Play-services error, handed on by
// app.support.ReceiverLambda's library branches 6 and 10.
package Y

class e_2(message: String? = null) : Exception(message)
