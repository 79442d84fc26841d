package app.cydevex.util

/**
 * Argument and state checks with lenient message formatting (Guava's Preconditions, merged in by
 * R8), kept apart from the profile store they were merged with.
 */
object CydevexChecks {
    /**
     * Fills each %s of [template] with the next argument; arguments left over are appended in
     * square brackets (Guava's Strings.lenientFormat, which NavigationUtils also carries).
     */
    private fun lenientFormat(template: String, vararg args: Any?): String {
        val out = StringBuilder(template.length + 16 * args.size)
        var start = 0
        var i = 0
        while (i < args.size) {
            val at = template.indexOf("%s", start)
            if (at == -1) break
            out.append(template, start, at).append(args[i++].toString())
            start = at + 2
        }
        out.append(template, start, template.length)
        if (i < args.size) {
            out.append(" [").append(args[i++].toString())
            while (i < args.size) out.append(", ").append(args[i++].toString())
            out.append(']')
        }
        return out.toString()
    }

    @JvmStatic
    fun badPositionMessage(index: Int, size: Int, desc: String): String {
        return if (index < 0) {
            lenientFormat("%s (%s) must not be negative", desc, index)
        } else if (size < 0) {
            throw IllegalArgumentException("negative size: $size")
        } else {  // index > size
            lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
        }
    }

    @JvmStatic
    fun checkArgumentFormatted(arg: Any?, template: String?, expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException(lenientFormat(template.toString(), arg))
        }
    }

    @JvmStatic
    fun checkArgumentWithMessage(message: String?, expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException(message)
        }
    }

    @JvmStatic
    fun checkArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    @JvmStatic
    fun checkArgumentInt(expression: Boolean, template: String?, arg: Int) {
        if (!expression) {
            throw IllegalArgumentException(lenientFormat(template.toString(), arg))
        }
    }

    @JvmStatic
    fun checkArgumentLong(expression: Boolean, template: String?, arg: Long) {
        if (!expression) {
            throw IllegalArgumentException(lenientFormat(template.toString(), arg))
        }
    }

    @JvmStatic
    fun checkElementIndex(index: Int, size: Int) {
        // Valid element indexes are 0 until size, whereas position indexes also allow index ==
        // size.
        if (index >= 0 && index < size) return
        val message = if (index >= 0) {
            if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            }
            lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
        } else {
            lenientFormat("%s (%s) must not be negative", "index", index)
        }
        throw IndexOutOfBoundsException(message)
    }

    @JvmStatic
    fun checkNotNull(value: Any?, message: String?) {
        if (value == null) {
            // A null message yields the text "null".
            throw NullPointerException(message.toString())
        }
    }

    @JvmStatic
    fun checkPositionIndex(index: Int, size: Int) {
        if (index < 0 || index > size) {
            throw IndexOutOfBoundsException(badPositionMessage(index, size, "index"))
        }
    }

    @JvmStatic
    fun checkPositionIndexes(start: Int, end: Int, size: Int) {
        // The message names the first bound at fault. For example, start 5, end 3 and size 10
        // gives "end index (3) must not be less than start index (5)".
        if (start < 0 || end < start || end > size) {
            throw IndexOutOfBoundsException(
                if (start >= 0 && start <= size) {
                    if (end >= 0 && end <= size) {
                        lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
                    } else {
                        badPositionMessage(end, size, "end index")
                    }
                } else {
                    badPositionMessage(start, size, "start index")
                }
            )
        }
    }

    @JvmStatic
    fun checkStateFormatted(arg: Any?, template: String?, expression: Boolean) {
        if (!expression) {
            throw IllegalStateException(lenientFormat(template.toString(), arg))
        }
    }

    @JvmStatic
    fun checkState(message: String?, expression: Boolean) {
        if (!expression) {
            throw IllegalStateException(message.toString())
        }
    }
}
