// Stand-ins for the bounded buffered stream (library not identified) and Crashlytics' session-data settings (Crashlytics is not served) that app.menu.SharedHelper builds.
package streams

import buffers.Buffer

/** A buffer of at most [capacity] bytes. */
class BoundedStream(@JvmField val buffer: Buffer, @JvmField val capacity: Int)

/** Crashlytics' session data: custom-exception events and complete sessions kept. */
class TimeoutSpec(@JvmField val maxCustomExceptionEvents: Int, @JvmField val maxCompleteSessionsCount: Int, @JvmField val flags: Byte)
