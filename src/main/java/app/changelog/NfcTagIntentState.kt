package app.changelog

/** Whether scanned tags may open this app (Android 16's per-app tag-intent preference). */
enum class NfcTagIntentState { ALLOWED, NOT_ALLOWED, NFC_DISABLED, UNKNOWN }
