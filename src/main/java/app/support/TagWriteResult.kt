package app.support

/** Outcome of writing a URI to a tag ([WriteUriTagTask]). */
enum class TagWriteResult { OK, TOO_SMALL, NOT_WRITABLE, UNSUPPORTED, TRANSIENT_FAILURE, FAILED }

/** Outcome of probing a tag without writing it ([TagWritableCheck]). */
enum class TagWriteCheck { WRITABLE, NOT_WRITABLE, TRANSIENT_FAILURE }
