/*
 * Wraps many unrelated one-shot actions in one zero-argument function object: invoke picks a
 * branch by index and casts target to the type that branch needs. Passing a target of another type
 * throws ClassCastException. ProcessTagger uses index 0 as a lazy initializer for its UUID. Other
 * branches query billing, open databases, rewrite pipeline stage lists, validate a preferences
 * file or show a dialog. Branches that run only for their side effects return Unit, and index 9
 * returns null.
 */
package app.process

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import androidx.lifecycle.V_2
import androidx.lifecycle.ViewModelStoreOwner
import at.solmerel.cydevex.lite.R
import at.solmerel.cydevex.lite.blocking.NotificationBlockerService
import at.solmerel.cydevex.lite.data.statistics.StatsDatabase_Impl
import at.solmerel.cydevex.lite.feature.settings.AppLockSettingsActivity
import at.solmerel.cydevex.lite.feature.settings.ManagePairedTagsActivity
import at.solmerel.cydevex.lite.feature.settings.ToggleOptionsActivity
import app.billing.BillingManager
import app.billing.CallbackAdapter
import com.google.android.gms.internal.play_billing.zzco
import com.android.billingclient.api.QueryProductDetailsParams
import deferred.PendingCall
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertBuilder
import kotlinx.coroutines.DisposableHandle as DisposableTask
import filestore.FileStoreRegistry
import ui.dialog2.DialogShowListener
import pipeline.CutoffStage
import pipeline.FieldRef
import pipeline.GroupExpression
import pipeline.OrderStage
import pipeline.OrderTerm
import pipeline.SortDirection
import pipeline.Stage
import prefs.PreferencesFileSource
import query.PipelineDefinition
import registry.RegistryObserver
import registry.RegistryOwner
import sqlite.DatabaseOpenHelper
import sqlite.LazyOpenHelper
import app.statistics.StatsDao as StatsDaoImpl
import app.statistics.StatValueEntity as UsageBucketEntity
import app.statistics.UsageRepository
import app.version.RefHolder
import sync.LatchHolder
import androidx.activity.ComponentActivity as HostActivity
import androidx.sqlite.SQLiteDriver
import java.io.File
import java.util.HashSet
import java.util.UUID

// Actions selected by index.
@Suppress("UNCHECKED_CAST")
class DeferredAction(
  val target: Any,
  val index: Int,
) : () -> Any? {
  /**
   * Any index outside 0 to 19, negative ones included, falls through to the else branch and shows
   * the overlay-permission dialog.
   */
  override fun invoke(): Any? =
    when (index) {
      0 -> {
        // The cast only checks the target's type; the value itself comes from UUID.randomUUID, so
        // each call yields a new random string.
        target as UuidGenerator
        UUID.randomUUID().toString()
      }
      1 -> {
        val activity = target as Activity
        val billingManager = BillingManager.billingClient
        // Without a billing client nothing is queried and the branch returns Unit.
        if (billingManager == null) {
          Unit
        } else {
          val productList = listOf(QueryProductDetailsParams.Product.newBuilder().setProductId("cydevex_lite_premium").setProductType("inapp").build())
          val paramsBuilder = ProductQueryBuilder(7)
          // The list holds exactly one in-app product, so the empty-list and mixed-type checks
          // below do not throw for it.
          if (productList.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
          }
          val productTypes = HashSet<String>()
          for (product in productList) {
            productTypes.add("inapp")
          }
          if (productTypes.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
          }
          paramsBuilder.productList = zzco.zzk(productList)
          if (paramsBuilder.productList == null) {
            throw IllegalArgumentException("Product list must be set to a non empty list.")
          }
          // The query is asynchronous: this branch returns Unit at once, and the results reach
          // CallbackAdapter, which holds the activity and the client.
          billingManager.queryProductDetailsAsync(
            paramsBuilder.build(),
            CallbackAdapter(3, activity, billingManager),
          )
          Unit
        }
      }

      // Blocks the calling thread until the holder's latch lets it through.
      2 -> {
        (target as LatchHolder).latch.await()
        Unit
      }

      // The name ":memory:" makes SQLite open a private in-memory database rather than a file.
      3 -> (target as SQLiteDriver).open(":memory:")
      4 -> {
        // Returns whatever the receiver produces for the stored argument.
        val cb = target as PendingCall
        cb.receiver.handle(cb.argument)
      }

      5 -> {
        val observer = target as RegistryOwner
        observer.i().a(RegistryObserver(observer, 0))
        Unit
      }

      6 -> {
        val cb = target as LazyOpenHelper
        // The holder is created, its value cleared to null, and then passed to the helper.
        val holder = RefHolder(18, false)
        holder.value = null
        val callback = cb.callback
        val name = cb.name
        val context = cb.context
        val helper: SQLiteOpenHelper = DatabaseOpenHelper(context, name, holder, callback)
        // The write-ahead-logging setting is copied before the helper is returned, so it applies
        // when the database is first opened.
        helper.setWriteAheadLoggingEnabled(cb.writeAheadLoggingEnabled)
        helper
      }

      // Each call returns a fresh iterator over the target.
      7 -> (target as Iterable<*>).iterator()
      8 -> V_2.f(target as ViewModelStoreOwner)
      // Unlike the other side-effect branches, this one returns null rather than Unit.
      9 -> {
        (target as HostActivity).reportFullyDrawn()
        null
      }

      // MODE_PRIVATE keeps the preferences file readable only by this app.
      10 -> {
        NotificationBlockerService.initToken
        (target as NotificationBlockerService).getSharedPreferences(
          "cydevex_prefs",
          Context.MODE_PRIVATE,
        )
      }

      // Rewrites the stage list so that a sort always precedes any cutoff and every sort ends with
      // a document-key tie-breaker. For example, [Filter, Cutoff] becomes [Filter, default order,
      // Cutoff]; [Order(a), Cutoff] becomes [Order(a, key asc), Cutoff]; [Filter] becomes [Filter,
      // default order]. A cutoff that follows an explicit sort gets no extra default order.
      11 -> buildList<Stage> {
        var sortAdded = false

        for (stage in (target as PipelineDefinition).stages) {
          if (stage is CutoffStage) {
            // A sort stage has to come before the cutoff stage.
            if (!sortAdded) {
              add(OrderStage.defaultOrder)
              sortAdded = true
            }
            add(stage)
          } else if (stage is OrderStage) {
            var implicitSort: OrderStage = stage

            // An ordering whose field path is "__name__" anywhere in the list counts as an
            // existing key sort, and then nothing is appended.
            val keyIndex = implicitSort.orderings.indexOfFirst { m ->
              (m.expression as? FieldRef)?.path == "__name__"
            }

            if (keyIndex < 0) {
              // Append a sort by document key as a tie-breaker.
              val newOrderings =
                (implicitSort.orderings.asList() + OrderTerm(FieldRef.documentKey, SortDirection.ASCENDING))
                  .toTypedArray()
              // A new stage is built because the original orderings are left untouched; options
              // carry over unchanged.
              implicitSort = OrderStage(newOrderings, implicitSort.options)
            }
            add(implicitSort)
            sortAdded = true
          } else {
            add(stage)
          }
        }

        // This covers pipelines with neither a sort nor a cutoff, which still end with the default
        // order.
        if (!sortAdded) {
          add(OrderStage.defaultOrder)
        }
      }

      // Each call builds a new DAO over the given database.
      12 -> StatsDaoImpl(target as StatsDatabase_Impl)
      13 -> {
        // Every bucket in the list is inserted through the repository's DAO.
        UsageRepository.dao().insertValues(target as ArrayList<UsageBucketEntity>)
        Unit
      }
      14 -> {
        val file = target as File
        // The path is removed by its absolute form while FileStoreRegistry.lock is held.
        synchronized(FileStoreRegistry.lock) { FileStoreRegistry.activeFiles.remove(file.absolutePath) }
        Unit
      }

      15 -> {
        (target as DisposableTask).dispose()
        Unit
      }

      16 -> {
        // Children with equal keys collapse into one entry of the returned set.
        val parts = (target as GroupExpression).children
        parts.map { it.key() }.toHashSet()
      }

      17 -> {
        val file = (target as PreferencesFileSource).invoke() as File
        // With no dot the extension is "", so a file named "settings" fails the check with
        // IllegalStateException, while "user.preferences_pb" passes.
        val extension = file.name.substringAfterLast('.', "")
        check(extension == "preferences_pb") {
          "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
        }
        file.absoluteFile
      }

      18 -> {
        AppLockSettingsActivity.initToken
        (target as AppLockSettingsActivity).refreshUi()
        Unit
      }

      // Returns the activity's current paired-tags value.
      19 -> (target as ManagePairedTagsActivity).pairedTags
      else -> {
        ToggleOptionsActivity.initToken
        val activity = target as ToggleOptionsActivity

        // The positive button has a null listener, so OK only dismisses the dialog. The show
        // listener is attached before show so that it runs when the dialog appears.
        val builder = AlertBuilder(activity)
        builder.setTitle(R.string.overlay_permission_title)
        builder.setMessage(R.string.overlay_permission_message)
        builder.setPositiveButton(R.string.btn_ok, null)
        val dialog = builder.create()
        dialog.setOnShowListener(DialogShowListener(dialog, 19))
        dialog.show()
        Unit
      }
    }
}
