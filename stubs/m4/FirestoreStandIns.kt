// Stand-ins for Firestore internals (Firestore is not served) named by app.support.ReceiverLambda's
// library branches 16 and 17 and app.statistics.StatsLambda's branch 23: a database context and an
// ordering with its direction and field.
package m4

class d_2(@JvmField val a: Any?)

class m_2(@JvmField val a: Field, @JvmField val b: l_2) {
    abstract class Field {
        abstract fun c(holder: z4.c_2): Any?

        /** The field's canonical string. */
        abstract fun a(): String
    }
}

enum class l_2(@JvmField val a: Any?) { ASCENDING("ascending"), DESCENDING("descending") }
