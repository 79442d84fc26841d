// Stand-ins for Material's package-private text-field end-icon delegates (ClearTextEndIconDelegate,
// PasswordToggleEndIconDelegate) and the search clear action, whose click bodies R8 merged into
// app.support.ActionClickListener (kinds 3-5). Material keeps these classes internal, so only the
// members that those branches call stand here; the app never creates them.
package app.support

import android.widget.EditText

abstract class TextInputFragment {
    var input: EditText? = null
    abstract fun notifyCleared()
}

abstract class ClearableFragment {
    abstract fun clear()
}

abstract class PasswordToggleFragment {
    var passwordField: EditText? = null
    abstract fun notifyToggled()
}
