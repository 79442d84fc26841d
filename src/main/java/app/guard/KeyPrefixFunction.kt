package app.guard

/** kind 0: does the key start with the prefix; kind 1: the key without the prefix. */
class KeyPrefixFunction(private val prefix: String, private val kind: Int) : (String) -> Any {
    override fun invoke(key: String): Any = if (kind == 0) key.startsWith(prefix) else key.removePrefix(prefix)
}
