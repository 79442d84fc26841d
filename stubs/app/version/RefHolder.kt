// Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelper.DBRefHolder (private in the library; R8
// merged it into a holder class of its own, hence the kind and flag): the wrapped database of an
// open helper, as app.process.DeferredAction 6 creates it.
package app.version

class RefHolder(@JvmField val kind: Int, @JvmField val flag: Boolean) {
    @JvmField var value: Any? = null
}
