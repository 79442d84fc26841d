// Stand-in for kotlinx-serialization's SerialDescriptorImpl (internal to the library): the element
// names and descriptors that app.support.ReceiverLambda's library branch 4 prints.
package K5

abstract class m_2(@JvmField val e: Array<String>) {
    abstract fun g(index: Int): m_2
    abstract fun c(): String
}
