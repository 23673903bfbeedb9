package expo.modules.braintree

import android.app.Activity
import android.content.Intent
import expo.modules.kotlin.ActivityProvider
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.OnActivityResultPayload
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Plays the app's part: a host screen that loads the module, and Android running what it starts. */
class ModuleHost {
  val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  val module = ExpoBraintreeModule().apply { appContext = AppContext(ActivityProvider(host)) }.definition()

  /** Calls getPayPalNonce or getVenmoNonce and returns what its promise receives. */
  fun pay(function: String, authorization: String, description: String): BraintreeResult {
    var result: BraintreeResult? = null
    val options = BraintreeOptions()
    options.authorization = authorization
    options.billingAgreementDescription = description
    module.call(function, options, Promise { result = it as BraintreeResult })
    val started = shadowOf(host).nextStartedActivityForResult
    val finished = run(started.intent)
    module.onActivityResult(host, OnActivityResultPayload(started.requestCode, finished.resultCode, finished.resultIntent))
    return result!!
  }

  /** Android gives an activity that finished in onCreate no onResume. */
  fun run(intent: Intent) = shadowOf(
    Robolectric.buildActivity(ExpoBraintreeActivity::class.java, intent).create().apply {
      if (!get().isFinishing) start().postCreate(null).resume()
    }.get()
  )
}
