// Stand-in for a Firestore internal (Firestore is not served): the expression that
// app.statistics.StatsLambda's library branches 24-28 build from a kind and its argument list.
package n4

class d_2(@JvmField val a: Int, @JvmField val b: List<Any?>)
