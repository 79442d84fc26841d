/*
 * Starts empty or with a copy of another instance's entries.
 */
package viewmodel

class MutableCreationExtras : CreationExtras {
    constructor() : this(CreationExtras.Empty)

    constructor(initialExtras: CreationExtras) : super() {
        extras.putAll(initialExtras.extras)
    }
}
