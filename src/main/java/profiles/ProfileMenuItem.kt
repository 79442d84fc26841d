package profiles

/** An entry of a profile's action menu: its label and what choosing it does. */
class ProfileMenuItem(
    @JvmField val title: CharSequence,
    @JvmField val action: (() -> Unit)?,
)
