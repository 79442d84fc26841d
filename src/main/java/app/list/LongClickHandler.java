/*
 * Handles long clicks on a tile. Mode 0 passes the event to the activity and returns its answer on
 * whether the event is consumed. Any other mode shows a short hint toast and always consumes the
 * event.
 */
package app.list;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import at.solmerel.cydevex.lite.R;
import at.solmerel.cydevex.lite.ui.MainActivity;

// Long-click listener: mode 0 hands the long click to the activity, otherwise shows a hint toast.
public final class LongClickHandler implements View.OnLongClickListener {
  public final int   mode;
  public final Context context;

  public LongClickHandler(Context context, int mode) {
    this.mode    = mode;
    this.context = context;
  }

  @Override
  public boolean onLongClick(View v) {
    switch (mode) {
      case 0:
        // In this mode context must be a MainActivity, or the cast throws.
        return ((MainActivity) context).handleTileLongClick();
      default:
        Toast.makeText(context, R.string.focus_tile_quick_activate_hint, Toast.LENGTH_SHORT).show();
        return true;
    }
  }
}
