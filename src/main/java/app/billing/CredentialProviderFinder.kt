/*
 * Serves three roles around a stored context. It is the connection listener that
 * BillingManager.connect passes to startConnection, so the connect handshake ends here by updating
 * BillingManager's connecting flag and pending callback. It also wires a TransportComponent from
 * factories, and it picks a single CredentialProvider through resolveProvider, which prefers the
 * platform implementation on API 34 and up and otherwise reads provider class names from this
 * app's service metadata. The context must be set, normally through the one-argument constructor;
 * without it buildComponent throws IllegalStateException and the other methods fail on the null
 * assertion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.billing

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.credentials.CredentialProvider
import androidx.credentials.CredentialProviderFrameworkImpl
import androidx.credentials.GetCredentialRequest
import app.process.InitTask
import app.process.SchedulerFactory
import app.process.TripleFactory
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import constant.ConstantFactory
import creation.ContextBoundFactory
import app.cydevex.mode.CydevexPrefs
import inject.InstanceProvider
import pairing.PairedFactory
import provider.SingletonProvider
import single.BoundFactory
import transport.ExecutorFactory
import transport.TransportComponent
import upload.UploaderFactory
import work.WorkInitializerFactory

public class CredentialProviderFinder : BillingClientStateListener {
  public var context: Context? = null

  public constructor() {}

  public constructor(context: Context) : this() {
    this.context = context
  }

  public fun buildComponent(): TransportComponent {
    val context = context ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")
    val component = TransportComponent()
    component.executor = SingletonProvider.of(ExecutorFactory.instance)
    val contextProvider = InstanceProvider(context)
    component.context = contextProvider
    val creationFactory = ContextBoundFactory(contextProvider, 0)
    component.backendRegistry = SingletonProvider.of(PairedFactory(5, contextProvider, creationFactory))
    // Later factories read providers back from the component, so each field must be assigned
    // before it is read here: context before storedContext, and schemaManager before the event
    // store is built.
    val storedContext = component.context
    component.schemaManager = ContextBoundFactory(storedContext, 1)
    val boundProvider = SingletonProvider.of(BoundFactory(storedContext, 22))
    val schemaManager = component.schemaManager
    // This one eventStore provider is passed into several parameter slots of the scheduler,
    // uploader and work initializer factories.
    val eventStore = SingletonProvider.of(PairedFactory(13, schemaManager, boundProvider))
    component.eventStore = eventStore
    val configFactory = ConstantFactory(10)
    val schedulerContext = component.context
    val scheduler = TripleFactory(schedulerContext, eventStore, configFactory, 13)
    val executor = component.executor
    val backendRegistry = component.backendRegistry
    val defaultScheduler = SchedulerFactory(executor, backendRegistry, scheduler, eventStore, eventStore, 5)
    val uploader = UploaderFactory(schedulerContext, backendRegistry, eventStore, scheduler, executor, eventStore, eventStore, 3)
    val workInitializer = WorkInitializerFactory(executor, eventStore, scheduler, eventStore, 10)
    component.runtime = SingletonProvider.of(TripleFactory(defaultScheduler, uploader, workInitializer, 9))
    return component
  }

  override fun onBillingServiceDisconnected() {
    // Only logs; connecting, billingClient and pendingCallback in BillingManager are left as they
    // are.
    Log.w("PremiumRuntime", "Billing service disconnected")
  }

  override fun onBillingSetupFinished(result: BillingResult) {
    // connecting is cleared before any callback runs, so a connect called from that callback is
    // not treated as still connecting.
    BillingManager.connecting = false
    if (result.responseCode == 0) {
      BillingManager.appContext?.let { CydevexPrefs.appendLog(it, "Billing", "Billing connected") }
      val pending = BillingManager.pendingCallback
      // The callback is taken and cleared before it runs, so a connect inside it that stores a new
      // pending callback is not wiped afterwards.
      BillingManager.pendingCallback = null
      if (pending != null) {
        pending.invoke()
        return
      }
      // With nothing waiting, InitTask(1) is routed through connect, which runs it at once when
      // the client reports ready.
      BillingManager.appContext?.let { BillingManager.connect(it) { InitTask(1)() } }
    } else {
      Log.e("PremiumRuntime", "Billing setup failed: ${result.debugMessage}")
      // On failure the waiting callback is dropped rather than kept for a retry. The toast is
      // shown only when this listener was built with an Activity context.
      BillingManager.pendingCallback = null
      BillingManager.appContext?.let { CydevexPrefs.appendLog(it, "Billing", "Restore failed reason=billing_setup_failed") }
      (context as? Activity)?.let { BillingManager.postFailureToast(it) }
    }
  }

  public fun findCredentialProvider(): CredentialProvider? {
    val context: Context = this.context!!
    val packageInfo =
      context.packageManager.getPackageInfo(
        context.packageName,
        PackageManager.GET_SERVICES or PackageManager.GET_META_DATA
      )
    val providers: MutableList<String> = ArrayList()
    val services = packageInfo.services
    if (services != null) {
      // Service info objects exist
      for (service in services) {
        val metaData = service.metaData
        if (metaData == null) {
          // No metadata exists to pull providers from
          continue
        }
        val providersValue = metaData.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
        if (providersValue != null) {
          providers.add(providersValue)
        }
      }
    }
    // Duplicate class names from several services are tried once: values A, A, B become A, B.
    val uniqueProviders = providers.distinct()
    if (uniqueProviders.isEmpty()) {
      // No providers to load
      return null
    }
    var providerObject: CredentialProvider? = null
    var foundProvider = false
    for (providerName in uniqueProviders) {
      // A missing class, a missing Context constructor, a throwing constructor or a failed cast
      // each skip that name.
      try {
        val providerClass = Class.forName(providerName)
        val constructor = providerClass.getConstructor(Context::class.java)
        val provider = constructor.newInstance(context) as CredentialProvider
        if (!provider.isAvailableOnDevice()) {
          // The provider is not available on the device
          continue
        }
        // Exactly one available provider is returned. With A available and B not, A comes back;
        // with both available, the method returns null at once; with none available, it returns
        // null after the loop.
        if (!foundProvider) {
          foundProvider = true
          providerObject = provider
        } else {
          // More than one available provider, abort operation
          return null
        }
      } catch (throwable: Throwable) {
        // Skip providers that cannot be loaded
      }
    }
    return providerObject
  }

  public companion object {
    @JvmStatic
    public fun resolveProvider(finder: CredentialProviderFinder, request: Any): CredentialProvider? {
      // This request type skips the device checks and goes straight to the manifest lookup.
      if (request == "androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL") {
        return finder.findCredentialProvider()
      }
      if (request is GetCredentialRequest) {
        // The options are walked but do not affect the choice
        for (option in request.credentialOptions) {
        }
      }
      val context: Context = finder.context!!
      // TV and automotive devices never try the framework provider; they use the manifest lookup
      // at any API level.
      if (!context.packageManager.hasSystemFeature("android.software.leanback") &&
        !context.packageManager.hasSystemFeature("android.hardware.type.automotive")
      ) {
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 34) {
          val frameworkProvider = CredentialProviderFrameworkImpl(context)
          if (frameworkProvider.isAvailableOnDevice()) {
            return frameworkProvider
          }
          return finder.findCredentialProvider()
        }
        if (sdk <= 33) {
          return finder.findCredentialProvider()
        }
        return null
      }
      return finder.findCredentialProvider()
    }
  }
}
