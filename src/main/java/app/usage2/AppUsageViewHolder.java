/*
 * Caches the views of one row in the app usage list, so a RecyclerView adapter can fill them
 * without repeated lookups. The constructor looks up each view once by resource id in the inflated
 * row and keeps it in a final field.
 */
package app.usage2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

public final class AppUsageViewHolder extends RecyclerView.ViewHolder {
   public final ImageView arrowView;
   public final Chip attemptsChip;
   public final Chip sessionsChip;
   public final TextView countView;
   public final TextView detailView;
   public final ImageView iconView;
   public final ProgressBar progressBar;
   public final View separator;
   public final TextView subtitleView;
   public final TextView timeView;
   public final TextView titleView;
   public final View divider;

   public AppUsageViewHolder(View itemView) {
      super(itemView);
      // findViewById returns null when an id is absent from the row layout, so any field here can
      // be null if the layout lacks that view. A cast throws ClassCastException when a view is
      // present but of another type, for example a TextView where an ImageView is expected.
      this.iconView = (ImageView)itemView.findViewById(2131362227);
      this.titleView = (TextView)itemView.findViewById(2131362358);
      this.subtitleView = (TextView)itemView.findViewById(2131362628);
      this.timeView = (TextView)itemView.findViewById(2131362423);
      this.countView = (TextView)itemView.findViewById(2131362130);
      this.progressBar = (ProgressBar)itemView.findViewById(2131362433);
      this.arrowView = (ImageView)itemView.findViewById(2131361947);
      this.divider = itemView.findViewById(2131362756);
      this.sessionsChip = (Chip)itemView.findViewById(2131362406);
      this.attemptsChip = (Chip)itemView.findViewById(2131361900);
      this.detailView = (TextView)itemView.findViewById(2131362282);
      this.separator = itemView.findViewById(2131362518);
   }
}
