/*
 * Runs the history backfill as a coroutine body for the app detail screen. invoke makes a new
 * instance through create, bound to the same activity with the given continuation, and starts it
 * with Unit. invokeSuspend rethrows a failed result and otherwise returns the backfill call's
 * result.
 */
package app.usage2;

import at.solmerel.cydevex.lite.feature.usage.AppUsageDetailActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.usage.NavigationUtils;

public final class AppUsageDetailCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final AppUsageDetailActivity activity;

   public AppUsageDetailCoroutine(AppUsageDetailActivity activity, Continuation continuation) {
      super(2, continuation);
      this.activity = activity;
   }

   /**
    * The passed value is ignored; only the activity is carried over to the new instance.
    */
   public final Continuation create(Object value, Continuation continuation) {
      return new AppUsageDetailCoroutine(this.activity, continuation);
   }

   public final Object invoke(Object scope, Object continuation) {
      return ((AppUsageDetailCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      return NavigationUtils.backfillUsageHistoryIfNeeded(this.activity);
   }
}
