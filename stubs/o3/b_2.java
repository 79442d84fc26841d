// Stand-in for the call into androidx.credentials' GetPublicKeyCredentialDomException.createFrom,
// which the library keeps internal to Kotlin: from Java the same public static method is reached.
package o3;

import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException;
import android.view.View;
import androidx.appcompat.widget.TooltipCompat;

public final class b_2 {
    private b_2() {
    }

    public static GetCredentialException q(String type, String message) {
        return GetPublicKeyCredentialDomException.createFrom(type, message);
    }

    /** Material's end icon: its content description doubles as its tooltip. */
    public static void Q(View view, CharSequence text) {
        TooltipCompat.setTooltipText(view, text);
    }
}
