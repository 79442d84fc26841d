package app.list;

import android.content.DialogInterface;

import at.solmerel.cydevex.lite.ui.MainActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import kotlin.collections.CollectionsKt;

// Dialog button of the bottom navigation tour: ends the tour on the last step,
// otherwise moves on to the next one.
public final class NavTabChangeClick implements DialogInterface.OnClickListener {
  public final MainActivity        activity;
  public final BottomNavigationView navView;
  public final int                 selectedIndex;
  public final List items;

  public NavTabChangeClick(MainActivity activity, BottomNavigationView navView, int selectedIndex, List items) {
    this.activity      = activity;
    this.navView       = navView;
    this.selectedIndex = selectedIndex;
    this.items         = items;
  }

  /**
   * DeferredTask mode 0 later shows step selectedIndex + 1, 140 ms after this click.
   */
  @Override
  public void onClick(DialogInterface d, int w) {
    // The highlight and the dialog reference are cleared before the branch, so both happen on the
    // last step too.
    activity.clearNavHighlight(navView);
    activity.navTourDialog = null;
    // Show the next step after a short delay
    if (selectedIndex == CollectionsKt.getLastIndex(items)) activity.finishNavTour();
    else navView.postDelayed(new DeferredTask(activity, navView, selectedIndex), 140);
  }
}
