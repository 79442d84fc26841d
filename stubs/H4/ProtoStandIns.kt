// Stand-ins for Firestore's protobuf messages (Firestore is not served) that app.support.ReceiverLambda
// (branch 17) and app.changelog.DispatchFunction build: a value message and its builder, and an
// ordering message's builder.
package H4

class x0_2 {
    class Builder {
        private val parts = ArrayList<Any?>()
        fun i(part: Any?): Builder = apply { parts += part }
        fun k(reference: String): Builder = apply { parts += reference }
        fun b(): Any = x0_2()
    }

    companion object {
        @JvmStatic
        fun b0(): Builder = Builder()
    }
}

class E_2 {
    class Builder {
        val fields = LinkedHashMap<String, Any?>()
        fun f(value: Any?, name: String): Builder = apply { fields[name] = value }
    }

    companion object {
        @JvmStatic
        fun z(): Builder = Builder()
    }
}
