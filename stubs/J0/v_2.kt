// Stand-in for Room's database-opening delegate (internal to Room): the field that
// app.support.ReceiverLambda's library branch 3 sets once the database is open.
package J0

class v_2 {
    @JvmField
    var h: R0.a_2? = null
}
