// Stand-ins for Material date-picker internals (package-private UtcDates and DateFormatTextWatcher)
// whose invalid-format message R8 merged into app.support.TaskDispatcher (kind 17).
package com.google.android.material.datepicker

import com.google.android.material.textfield.TextInputLayout
import java.text.DateFormat
import java.util.Calendar
import java.util.TimeZone

object C_2 {
    /** Today in UTC, as the picker counts days. */
    @JvmStatic
    fun d(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
}

abstract class y_2(@JvmField val a: TextInputLayout, @JvmField val c: DateFormat) {
    abstract fun a()
}
