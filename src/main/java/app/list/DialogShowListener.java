/*
 * Wires the positive button when the dialog is shown, since an AlertDialog creates its buttons
 * only at that point. Every mode first styles the buttons. Modes 0 and 1 expect a MainActivity
 * context and a MainActivityAction extra, and they create ButtonClickHandler with mode 1 and mode
 * 2. Any other mode expects a PreferencesFragment extra and uses handler mode 4.
 */
package app.list;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import app.handlers.PreferencesFragment;
import app.support.ButtonClickHandler;
import app.cydevex.support.CydevexHelpers;
import at.solmerel.cydevex.lite.ui.MainActivity;

// On show: styles the dialog's buttons and attaches the positive button's click handler.
public final class DialogShowListener implements DialogInterface.OnShowListener {
  public final int          mode;
  public final AlertDialog dialog;
  public final EditText  input;
  public final Context      context;
  public final Object extra;

  public DialogShowListener(AlertDialog dialog, EditText input, Context context, Object extra, int mode) {
    this.mode     = mode;
    this.dialog  = dialog;
    this.input   = input;
    this.context = context;
    this.extra   = extra;
  }

  @Override
  public void onShow(DialogInterface d) {
    switch (mode) {
      case 0:
        AlertDialog dlg = dialog;
        CydevexHelpers.styleDialogButtons(dlg);
        View b = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        // These casts throw ClassCastException if context is not a MainActivity or extra is not a
        // MainActivityAction.
        MainActivity activity = (MainActivity) context;
        MainActivityAction action = (MainActivityAction) extra;
        // Setting the button's own listener replaces the dialog's default click handling, so the
        // handler is given the dialog in order to close it.
        b.setOnClickListener(new ButtonClickHandler(input, activity, dlg, action, 1));
        break;
      case 1:
        AlertDialog dlg2 = dialog;
        CydevexHelpers.styleDialogButtons(dlg2);
        View b2 = dlg2.getButton(DialogInterface.BUTTON_POSITIVE);
        MainActivity activity2 = (MainActivity) context;
        MainActivityAction action2 = (MainActivityAction) extra;
        b2.setOnClickListener(new ButtonClickHandler(input, activity2, dlg2, action2, 2));
        break;
      default:
        AlertDialog dlg3 = dialog;
        CydevexHelpers.styleDialogButtons(dlg3);
        View b3 = dlg3.getButton(DialogInterface.BUTTON_POSITIVE);
        // Only this branch checks for a missing positive button before attaching the handler.
        if (b3 != null) b3.setOnClickListener(
            new ButtonClickHandler(input, context, (PreferencesFragment) extra, dlg3, 4));
    }
  }
}
