/*
 * Computes the usage summary for the most-used-apps screen as a coroutine body. It first tries to
 * archive stats, then picks a query by the ordinal of the activity's range preset: today, the last
 * 7, 30 or 365 days, or a custom start and end. The resulting UsageSummary is the coroutine's
 * result. create copies the activity reference and keeps the scope value on the new instance.
 */
package app.usage2;

import at.solmerel.cydevex.lite.feature.usage.MostUsedAppsActivity;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class MostUsedAppsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MostUsedAppsActivity activity;
   public Object scope;

   public MostUsedAppsCoroutine(MostUsedAppsActivity activity, Continuation continuation) {
      super(2, continuation);
      this.activity = activity;
   }

   public final Continuation create(Object value, Continuation continuation) {
      MostUsedAppsCoroutine coroutine = new MostUsedAppsCoroutine(this.activity, continuation);
      coroutine.scope = value;
      return coroutine;
   }

   public final Object invoke(Object scope, Object continuation) {
      return ((MostUsedAppsCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      MostUsedAppsActivity activity = this.activity;
      kotlin.ResultKt.throwOnFailure(result);

      // Archiving is best effort: any Throwable is swallowed, so the summary below is still
      // computed.
      try {
         StatsArchiveSync.INSTANCE.archiveNow(activity);
      } catch (Throwable e) {
      }

      // Ordinals 0 to 4 map in turn to today, 7 days, 30 days, 365 days and the custom range. Any
      // other ordinal throws NoWhenBranchMatchedException, so a new preset needs its own branch
      // here.
      int ordinal = activity.rangePreset.ordinal();
      UsageSummary summary;
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal != 2) {
               if (ordinal != 3) {
                  if (ordinal != 4) {
                     throw new kotlin.NoWhenBranchMatchedException();
                  }

                  // a custom range needs both ends picked
                  Long start = activity.customStartMs;
                  Long end = activity.customEndMs;
                  // If either end is null, the result is an empty summary with total 0 and no
                  // apps, not an exception.
                  summary = start != null && end != null
                        ? UsageStatsHelper.INSTANCE.queryUsageSummary(activity, start.longValue(), end.longValue(), 100, null)
                        : new UsageSummary(0L, EmptyList.INSTANCE);
               } else {
                  // Every query in this chain passes 100 as its last int argument.
                  summary = UsageStatsHelper.INSTANCE.lastDaysSummary(activity, 365, 100);
               }
            } else {
               summary = UsageStatsHelper.INSTANCE.lastDaysSummary(activity, 30, 100);
            }
         } else {
            summary = UsageStatsHelper.INSTANCE.lastDaysSummary(activity, 7, 100);
         }
      } else {
         summary = UsageStatsHelper.INSTANCE.getTodayUsageSummary(activity, 100);
      }

      return summary;
   }
}
