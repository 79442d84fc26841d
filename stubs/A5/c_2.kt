// Stand-in for DataStore's file-storage connection (internal to the library): the coordinator that
// app.support.ReceiverLambda's library branch 15 hands on with the store's file.
package A5

class c_2(@JvmField val a: Any?)
