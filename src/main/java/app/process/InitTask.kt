/*
 * Bundles many independent setup and lookup jobs behind a single zero-argument function object
 * keyed by taskId. The jobs build serializers, start a purchases query with a timeout, probe
 * platform features and hidden SQLite methods by reflection, create executors and a date
 * formatter, and prepare, snapshot or migrate the usage statistics store. Except for the shared
 * UsageRepository calls, the branches hold no state between calls; each invocation does its work
 * again.
 */
package app.process

import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.Build
import android.os.CancellationSignal
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import at.solmerel.cydevex.lite.app.CydevexLiteApp
import at.solmerel.cydevex.lite.feature.inbox.BlockedInboxActivity
import app.billing.BillingManager
import com.google.android.gms.internal.play_billing.zzco
import com.android.billingclient.api.PurchasesResponseListener
import core.BillingClientCore
import core.TimeoutTask
import androidx.room.util.performBlocking
import app.changelog.NamedThreadFactory
import app.changelog.SurfaceState
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import sqlite.DatabaseReflection
import app.statistics.StatEventEntity
import app.statistics.StatsLambda
import app.statistics.Snapshot
import app.statistics.StatMetadataEntity
import app.statistics.StatSessionEntity
import app.statistics.UsageRepository
import usecase.BillingUseCase
import java.lang.reflect.Method
import java.text.DateFormat
import java.util.concurrent.Executors

// Actions selected by task id.
@Suppress("UNCHECKED_CAST")
class InitTask(val taskId: Int) : () -> Any? {
  /**
   * Ids 12, 14 and 15 only call UsageRepository.prepare. Any id above 16 or below 0 reaches the
   * else branch.
   */
  override fun invoke(): Any? =
    when (taskId) {
      0 -> {
        String.serializer()
        // Builds a serializer for a string-keyed map of ProcessData, the map shape that
        // ProcessTagger.addProcessEntry returns.
        MapSerializer(String.serializer(), ProcessData.serializer())
      }
      1 -> {
        // Without a billing client no query is started.
        val billingManager = BillingManager.billingClient
        if (billingManager == null) {
          Unit
        } else {
          val useCase = PurchasesResponseListener(BillingManager::onQueryPurchases)
          // The purchases query runs with a 30000 ms timeout on the client's handler and executor.
          // The same listener is handed to both the query task and the timeout task.
          val futureAsListener = BillingClientCore.executeWithTimeout(

            BillingUseCase(billingManager, useCase),
            30000L,
            TimeoutTask(billingManager, useCase, 0),

            billingManager.handler(),
            billingManager.executor()
          )
          // On a null result the timeout result is logged and still passed, with no purchases, to the purchases listener.
          if (futureAsListener == null) {
            val handle = billingManager.timeoutResult()
            billingManager.logResult(25, 9, handle)
            val noPurchases = zzco.zzl() as List<Nothing>
            useCase.onQueryPurchasesResponse(handle, noPurchases)
          }
          Unit
        }
      }

      // From API 34 each feature is probed by reflection; on older releases both flags are
      // reported true without probing.
      2 ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

          // Any Throwable during the lookup, such as NoSuchFieldException, counts as the field
          // being absent.
          val hasScrollInDirectionAction = try {
            AccessibilityNodeInfo.AccessibilityAction::class.java.getField("ACTION_SCROLL_IN_DIRECTION")
            true
          } catch (t: Throwable) {
            false
          }

          val hasSetLineHeight = try {
            // Only the setLineHeight(int, float) overload is looked for.
            TextView::class.java.getMethod("setLineHeight", *arrayOf(Int::class.javaPrimitiveType, Float::class.javaPrimitiveType) )

            true
          } catch (t: Throwable) {
            false
          }

          SurfaceState(hasScrollInDirectionAction, hasSetLineHeight)
        }
        else { SurfaceState(true,true) }

      // These lookups are not wrapped, so a missing method throws NoSuchMethodException to the
      // caller. Ids 3 to 6 differ only in the method name and the first parameter type.
      3 -> PackageManager::class.java.getMethod("getApplicationInfo", *arrayOf( String::class.java, Int::class.javaPrimitiveType))
      4 -> PackageManager::class.java.getMethod("getPackageInfo", *arrayOf( String::class.java, Int::class.javaPrimitiveType))
      5 -> PackageManager::class.java.getMethod("queryIntentActivities", *arrayOf<Class<*>?>(Intent::class.java, Int::class.javaPrimitiveType))
      6 -> PackageManager::class.java.getMethod("resolveActivity", *arrayOf<Class<*>?>(Intent::class.java, Int::class.javaPrimitiveType))
      7 -> true
      8 -> {

        try {
          // getThreadSession is not public, so it needs getDeclaredMethod and setAccessible; any
          // failure yields null instead of an exception.
          val m = SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
          m.isAccessible = true
          m
        } catch (
          unused: Throwable,
        ) {
          null
        }
      }

      9 -> {

        // The session class is the return type of the method in
        // DatabaseReflection.threadSessionMethod. A null method gives null through the safe calls,
        // and a missing beginTransaction overload is caught and also gives null.
        try {
          (DatabaseReflection.threadSessionMethod.value as Method?)?.returnType?.getDeclaredMethod("beginTransaction",
            *arrayOf( Int::class.javaPrimitiveType,
            SQLiteTransactionListener::class.java,
            Int::class.javaPrimitiveType,
              CancellationSignal::class.java)
          )
        } catch (throwable: Throwable) {
          null
        }
      }

      10 -> {
        CydevexLiteApp.initToken
        // Every call creates a new single-thread executor whose threads come from
        // NamedThreadFactory, and shutting it down is left to the caller.
        Executors.newSingleThreadExecutor(NamedThreadFactory(1))
      }
      11 -> {
        // The repository is prepared before anything is read, and the snapshot combines the
        // buckets, two further blocking reads and two metadata rows.
        UsageRepository.prepare()
        val dao = UsageRepository.dao()
        val buckets = dao.readAllStats()
        val usageSummaries = performBlocking(dao.__db, true, false, StatsLambda(3)) as List<StatSessionEntity>
        val exceptionSummaries = performBlocking(dao.__db, true, false, StatsLambda(2)) as List<StatEventEntity>
        // exported_at_ms is the wall-clock time in milliseconds when the snapshot was built,
        // stored as a decimal string.
        Snapshot(buckets, usageSummaries, exceptionSummaries, listOf(StatMetadataEntity("schema", "1"), StatMetadataEntity("exported_at_ms", System.currentTimeMillis().toString())))
      }

      12 -> {
        UsageRepository.prepare()
        Unit
      }

      13 -> {
        UsageRepository.executor
        Unit
      }

      14 -> {
        UsageRepository.prepare()
        Unit
      }

      15 -> {
        UsageRepository.prepare()
        Unit
      }

      16 -> {
        // Buckets already stored are imported again through UsageRepository, but only when there
        // is at least one.
        val dao = UsageRepository.dao()
        val buckets = dao.readAllStats()
        if (buckets.isNotEmpty()) {

          // Counted while the buckets are imported.
          UsageRepository.importsInProgress.incrementAndGet()
          // The finally block keeps the counter balanced even if importBuckets throws.
          try {
            UsageRepository.importBuckets(buckets)
          } finally {
            UsageRepository.importsInProgress.decrementAndGet()
          }
        }
        UsageRepository.prepare()
        // The migration version row is upserted whether or not any buckets were found.
        dao.upsertMetadata(StatMetadataEntity("shared_preferences_migration_version", "1"))
        Unit
      }

      else -> {
        BlockedInboxActivity.initToken
        // The formatter uses the default locale with short date and time styles, and each call
        // returns a new instance.
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
      }
    }
}
