// Stand-in for okio's ByteString with its cached UTF-8 text, which ParcelUtils.encodeUtf8 (okio's own
// code, merged in by R8) sets; that constructor and field are internal to okio.
package app.util

class Utf8Bytes(val data: ByteArray) {
    var utf8String: String? = null
}
