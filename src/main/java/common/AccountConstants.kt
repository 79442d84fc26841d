package common

/** Account defaults of the settings' account dialog. */
object AccountConstants {
    const val accountDefault = "default"
}
