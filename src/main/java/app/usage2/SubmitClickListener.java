/*
 * Validates the three limit fields when the positive button is pressed. Only when all three parse
 * does it save them through the callback and close the dialog. Otherwise it shows a short toast
 * and leaves the dialog open, so the user can correct the input.
 */
package app.usage2;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

public final class SubmitClickListener implements View.OnClickListener {
    public final TextInputEditText dailyInput;
    public final TextInputEditText opensInput;
    public final TextInputEditText sessionInput;
    public final androidx.appcompat.app.AppCompatActivity context;
    public final SaveCallback callback;
    public final androidx.appcompat.app.AlertDialog dialog;

    public SubmitClickListener(
            TextInputEditText dailyInput,
            TextInputEditText opensInput,
            TextInputEditText sessionInput,
            androidx.appcompat.app.AppCompatActivity context,
            SaveCallback callback,
            androidx.appcompat.app.AlertDialog dialog) {

        this.dailyInput = dailyInput;
        this.opensInput = opensInput;
        this.sessionInput = sessionInput;
        this.context = context;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The daily and session limits are capped at 24 * 60 = 1440 minutes and the opens at 200. A
        // null result counts as invalid.
        Integer daily = UsageStatsHelper.INSTANCE.parseLimitInput(dailyInput, 24 * 60);
        Integer opens = UsageStatsHelper.INSTANCE.parseLimitInput(opensInput, 200);
        Integer session = UsageStatsHelper.INSTANCE.parseLimitInput(sessionInput, 24 * 60);

        // All three fields are parsed before this check, so one invalid field rejects the whole
        // submission and nothing is saved partially.
        if (daily == null || opens == null || session == null) {
            Toast.makeText(context, 2131952399, Toast.LENGTH_SHORT).show();
            return;
        }

        // Saving happens before dismiss, so the callback runs while the dialog is still open; the
        // values are passed in daily, opens, session order.
        callback.save(daily, opens, session);
        dialog.dismiss();
    }
}
