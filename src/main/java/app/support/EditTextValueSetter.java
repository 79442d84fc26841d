package app.support;

import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Locale;

/**
 * Click listener that writes a fixed long value into the EditText.
 */
public final class EditTextValueSetter implements View.OnClickListener {
    public final EditText editText;
    public final long value;

    public EditTextValueSetter(EditText editText, long value) {
        this.editText = editText;
        this.value = value;
    }

    @Override
    public final void onClick(View it) {
        // Formatting uses the default locale, so the digits follow that locale's numerals.
        String formatted = String.format(Locale.getDefault(), "%d", Arrays.copyOf(new Object[]{Long.valueOf(this.value)}, 1));
        EditText editText = this.editText;
        editText.setText(formatted);
        // Move the cursor behind the inserted value.
        CharSequence text = editText.getText();
        // Null text puts the cursor at 0.
        editText.setSelection(text != null ? text.length() : 0);
    }
}
