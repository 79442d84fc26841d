/*
 * Applies a date range chosen in a range picker to one of two screens, picked by the variant tag:
 * tag 0 goes to the screen-unlocks screen and any other tag to the most-used-apps screen. Each
 * branch reads the pair of picked values, orders them and turns each UTC day into a local calendar
 * day. It then stores a start at local midnight and an end at the last millisecond of that day,
 * switches the screen to its custom range and reloads. The host must be the activity type its tag
 * expects, or the cast throws ClassCastException.
 */
package app.usage2;

import androidx.core.util.Pair;

import at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity;
import at.solmerel.cydevex.lite.feature.usage.ScreenUnlocksActivity;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Calendar;
import java.util.TimeZone;

public final class DateRangeSelectionHandler implements Function1 {
   // selects which screen receives the picked range
   public final int variant;
   public final AppCompatActivity host;

   public DateRangeSelectionHandler(AppCompatActivity host, int variant) {
      this.variant = variant;
      this.host = host;
   }

   // local midnight of the calendar day that a UTC picker value names
   private static long utcDayToLocal(long utcMs) {
      Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      utc.setTimeInMillis(utcMs);
      Calendar local = Calendar.getInstance();
      // clear() drops the current time and any milliseconds, so the result lands exactly on local
      // 00:00:00.000 of that day.
      local.clear();
      local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
      return local.getTimeInMillis();
   }

   @Override
   public final Object invoke(Object selection) {
      AppCompatActivity host = this.host;
      switch(this.variant) {
         case 0: {
            Pair range = (Pair)selection;
            Long first = (Long)range.first;
            // A pair with no first value changes nothing and triggers no reload.
            if (first != null) {
               long firstMs = first;
               Long second = (Long)range.second;
               long secondMs;
               // With no second value, the range is the single first day.
               if (second != null) {
                  secondMs = second;
               } else {
                  secondMs = firstMs;
               }

               // Taking the min here and the max below means the order of the two values in the
               // pair does not matter.
               long startMs = Math.min(firstMs, secondMs);
               ScreenUnlocksActivity activity = (ScreenUnlocksActivity)host;
               // the picker reports UTC days; map them onto the same local calendar day
               Calendar utcStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
               utcStart.setTimeInMillis(startMs);
               Calendar localStart = Calendar.getInstance();
               localStart.clear();
               // Reading the date fields in UTC stops a
               // zone such as UTC-5 turning UTC midnight into 19:00 of the previous local day.
               localStart.set(utcStart.get(Calendar.YEAR), utcStart.get(Calendar.MONTH), utcStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
               activity.setCustomStartMillis(localStart.getTimeInMillis());
               long endMs = Math.max(firstMs, secondMs);
               Calendar utcEnd = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
               utcEnd.setTimeInMillis(endMs);
               Calendar localEnd = Calendar.getInstance();
               localEnd.clear();
               localEnd.set(utcEnd.get(Calendar.YEAR), utcEnd.get(Calendar.MONTH), utcEnd.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
               // The end is local 23:59:59.999.
               localEnd.set(Calendar.MILLISECOND, 999);
               activity.setCustomEndMillis(localEnd.getTimeInMillis());
               // The mode is set and the data loaded only after both ends are stored.
               activity.setTimeRange(RangeMode.CUSTOM);
               activity.loadUsageData();
            }

            return Unit.INSTANCE;
         }
         default: {
            Pair range = (Pair)selection;
            Long first = (Long)range.first;
            if (first != null) {
               long firstMs = first;
               Long second = (Long)range.second;
               long secondMs;
               if (second != null) {
                  secondMs = second;
               } else {
                  secondMs = firstMs;
               }

               long startMs = Math.min(firstMs, secondMs);
               MostUsedAppsActivity activity = (MostUsedAppsActivity)host;
               // The start is local midnight of the earlier day, passed through startOfDay before
               // it is stored.
               activity.customStartMs = MostUsedAppsActivity.startOfDay(utcDayToLocal(startMs));
               long endMs = Math.max(firstMs, secondMs);
               // last millisecond of the end day
               Calendar end = Calendar.getInstance();
               end.setTimeInMillis(MostUsedAppsActivity.startOfDay(utcDayToLocal(endMs)));
               // Adding one calendar day, not
               // 86,400,000 ms, keeps the wall-clock time across year ends and daylight-saving
               // changes.
               end.add(Calendar.DAY_OF_YEAR, 1);
               // Stepping back 1 ms from the next day's midnight lands on 23:59:59.999 of the end
               // day, however long that day is.
               end.add(Calendar.MILLISECOND, -1);
               activity.customEndMs = end.getTimeInMillis();
               // Both custom ends are set before the preset switches to CUSTOM and loadUsage runs,
               // so the range is complete when loading starts.
               activity.rangePreset = RangePreset.CUSTOM;
               activity.loadUsage();
            }

            return Unit.INSTANCE;
         }
      }
   }
}
