/*
 * Stateless helpers grouped in one object: FIPS checks built on Tink's useOnlyFips flag, short
 * StringBuilder concatenations, protobuf size sums, and tables that turn small integer codes into
 * constant names or indices. The FIPS pair works together: isFipsEnabled routes mode 1 to
 * isNotFips and every other mode to isBoringSslFips, which asks Conscrypt only when Tink is
 * restricted to FIPS. The name tables return the text "null", not a null reference, for codes they
 * do not list. The index helpers throw for unknown codes, except toOneBasedIndex, which returns 0.
 */
package app.support

import at.solmerel.cydevex.lite.nfc.NfcEntryActivity
import com.google.crypto.tink.config.internal.TinkFipsUtil
import com.google.protobuf.CodedOutputStream
import java.util.logging.Level
import java.util.logging.Logger

object ProtoHelpers {
    public fun isFipsEnabled(mode: Int): Boolean {
        return if (mode != 1) {isBoringSslFips(mode)} else {isNotFips(mode)}
    }

    public fun isBoringSslFips(mode: Int): Boolean {
        // When useOnlyFips() is false the check passes without consulting Conscrypt.
        if (TinkFipsUtil.useOnlyFips()) {
            // The lookup is done by reflection, so a missing Conscrypt class or method becomes an
            // exception that is logged and treated as not a FIPS build.
            val fipsBuild: Boolean? = try {
                Class.forName("org.conscrypt.Conscrypt").getMethod("isBoringSslFIPSBuild").invoke(null) as Boolean?
            } catch (e: Exception) {
                Logger.getLogger(TinkFipsUtil::class.java.name).logp(Level.INFO, "com.google.crypto.tink.config.internal.TinkFipsUtil",
                        "checkConscryptIsAvailableAndUsesFipsBoringSsl",
                        "Conscrypt is not available or does not support checking for FIPS build.")
                false
            }
            if (!fipsBuild!!) {
                return false
            }
        }
        return true
    }

    /**
     * Example: ("v", 1, 2, ".") gives "v1.2".
     */
    public fun concatWithInts(prefix: String, first: Int, second: Int, separator: String): String {
        return StringBuilder(prefix).append(first).append(separator).append(second).toString()
    }

    public fun concat2(first: String, second: String): String {
        return StringBuilder(first).append(second).toString()
    }

    public fun concat3(first: String, second: String, third: String): String {
        return StringBuilder(first).append(second).append(third).toString()
    }

    public fun concat4(first: String, second: String, third: String, fourth: String): String {
        return StringBuilder(first).append(second).append(third).append(fourth).toString()
    }

    public fun concatWithBuilder(prefix: String, builder: StringBuilder): String {
        // Appending as Any? adds the builder's current text to the new string.
        return StringBuilder(prefix).append(builder as Any?).toString()
    }

    public fun newBuilderWithInt(value: Int, prefix: String, suffix: String): StringBuilder {
        return StringBuilder(prefix).append(value).append(suffix)
    }

    public fun newBuilder5(first: String, second: String, third: String, fourth: String, fifth: String): StringBuilder {
        return StringBuilder(first).append(second).append(third).append(fourth).append(fifth)
    }

    /**
     * Both the addition and the multiplication wrap on Int overflow.
     */
    public fun combineHashWithString(seed: Int, multiplier: Int, text: String): Int {
        return (text.hashCode() + seed) * multiplier
    }

    public fun combineHash(tag: Int, first: Int, second: Int): Int {
        // computeTagSize gives the varint byte count of the field tag: fields 1 to 15 take 1 byte
        // and fields 16 to 2047 take 2, so (16, 3, 4) gives 9.
        return CodedOutputStream.computeTagSize(tag) + first + second
    }

    public fun hashCombineProto(tag: Int, first: Int, second: Int): Int {
        // Same sum as combineHash.
        return CodedOutputStream.computeTagSize(tag) + first + second
    }

    public fun appendAndFinish(builder: StringBuilder, first: String, second: String): String {
        // Appends to the caller's builder, so that builder keeps the added text after the call.
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    public fun showFormattedMessage(activity: NfcEntryActivity, resId: Int, formatArgs: Array<Any?>, message: String) {
        // The resource string is formatted with formatArgs spread as varargs before it is shown.
        val string = activity.getString(resId, *formatArgs)
        activity.showMessage(string)
    }

    public fun unexpectedElementType(iterator: Iterator<*>): ClassCastException {
        // Consumes one element from the iterator. A null element throws NullPointerException here;
        // otherwise a new exception is returned for the caller to throw.
        iterator.next()!!.javaClass
        return ClassCastException()
    }

    public fun throwIfNotNull(value: Any?) {
        // Any non-null value throws, and null returns normally.
        if (value != null) {
            throw ClassCastException()
        }
    }

    public fun channelName(value: Int) = when (value) {
        1 -> "TLS"
        2 -> "PLAINTEXT"
        else -> "null"
    }

    /**
     * Codes 1 to 4 pass through unchanged, and any other code throws NullPointerException.
     */
    public fun normalizeEnum(value: Int): Int = when (value) {
        1 -> 1
        2 -> 2
        3 -> 3
        4 -> 4
        else -> throw NullPointerException()
    }

    public fun isNotFips(mode: Int): Boolean {
        // True whenever Tink is not restricted to FIPS, whatever the mode.
        return !TinkFipsUtil.useOnlyFips()
    }

    public fun keyMaterialTypeName(value: Int) = when (value) {
        // Codes 1 to 6 map to names, and any other code, including 0, yields the string "null".
        1 -> "UNKNOWN_KEYMATERIAL"
        2 -> "SYMMETRIC"
        3 -> "ASYMMETRIC_PRIVATE"
        4 -> "ASYMMETRIC_PUBLIC"
        5 -> "REMOTE"
        6 -> "UNRECOGNIZED"
        else -> "null"
    }

    public fun prefixTypeName(value: Int) = when (value) {
        1 -> "UNKNOWN_PREFIX"
        2 -> "TINK"
        3 -> "LEGACY"
        4 -> "RAW"
        5 -> "CRUNCHY"
        6 -> "WITH_ID_REQUIREMENT"
        7 -> "UNRECOGNIZED"
        else -> "null"
    }

    public fun directionName(value: Int) = when (value) {
        1 -> "INBOUND"
        2 -> "OUTBOUND"
        else -> "null"
    }

    public fun valueTypeName(value: Int) = when (value) {
        1 -> "NULL_VALUE"
        2 -> "BOOLEAN_VALUE"
        3 -> "INTEGER_VALUE"
        4 -> "DOUBLE_VALUE"
        5 -> "TIMESTAMP_VALUE"
        6 -> "STRING_VALUE"
        7 -> "BYTES_VALUE"
        8 -> "REFERENCE_VALUE"
        9 -> "GEO_POINT_VALUE"
        10 -> "ARRAY_VALUE"
        11 -> "MAP_VALUE"
        12 -> "FIELD_REFERENCE_VALUE"
        13 -> "VARIABLE_REFERENCE_VALUE"
        14 -> "FUNCTION_VALUE"
        15 -> "PIPELINE_VALUE"
        16 -> "VALUETYPE_NOT_SET"
        else -> "null"
    }

    public fun toIndex(value: Int): Int {
        // Value 5 (unrecognized) never returns: it has no number.
        if (value == 5) {
            throw IllegalArgumentException("Can't get the number of an unknown enum value.")
        }
        // Codes 1 to 4 become 0 to 3, and codes outside 1 to 5 throw NullPointerException.
        return when (value) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            5 -> -1
            else -> throw NullPointerException()
        }
    }

    public fun jsonTokenName(value: Int) = when (value) {
        1 -> "BEGIN_ARRAY"
        2 -> "END_ARRAY"
        3 -> "BEGIN_OBJECT"
        4 -> "END_OBJECT"
        5 -> "NAME"
        6 -> "STRING"
        7 -> "NUMBER"
        8 -> "BOOLEAN"
        9 -> "NULL"
        10 -> "END_DOCUMENT"
        else -> "null"
    }

    public fun toZeroBasedIndex(value: Int): Int {
        // Value 7 (unrecognized) never returns: it has no number.
        if (value == 7) {
            throw IllegalArgumentException("Can't get the number of an unknown enum value.")
        }
        // Codes 1 to 6 become 0 to 5, and codes outside 1 to 7 throw NullPointerException.
        return when (value) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            5 -> 4
            6 -> 5
            7 -> -1
            else -> throw NullPointerException()
        }
    }

    /**
     * This runs the other way: 0 to 5 become 1 to 6, and any other value, including negatives,
     * yields 0 instead of throwing.
     */
    public fun toOneBasedIndex(value: Int): Int = when (value) {
        0 -> 1
        1 -> 2
        2 -> 3
        3 -> 4
        4 -> 5
        5 -> 6
        else -> 0
    }
}
