package app.list

/** Direction of a temporary switch chosen on the home screen. */
enum class TempMode {
    DISABLE,
    ENABLE,
}
