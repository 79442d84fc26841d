// Stand-in for Room's framework database handle that RoomDatabase keeps internal; named by
// app.support.ReceiverLambda's library branch 3.
package R0

class a_2
