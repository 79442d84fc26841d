package app.tint

/** Work run by ScrollListener (mode 0) on every scroll of a list. */
fun interface ScrollAction {
    operator fun invoke()
}
