/*
 * Exposes PayPal and Venmo payment requests to JavaScript. Each request launches
 * ExpoBraintreeActivity for a result with request code 1, passing the payment method,
 * authorization and billing agreement description as extras. The activity-result handler copies
 * the nonce, device data and error from the returned intent into a BraintreeResult and resolves
 * the stored promise.
 */
package expo.modules.braintree

import android.content.Intent
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.VenmoClient
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ExpoBraintreeModule : Module() {
  /**
   * Holds the promise of the latest payment request. A new call replaces it, and the next result for
   * request code 1 resolves it once.
   */
  private var resultPromise: Promise? = null

  override fun definition() = ModuleDefinition {
    Name("ExpoBraintree")

    OnActivityResult { activity, (requestCode, resultCode, data) ->
      if (requestCode != 1) return@OnActivityResult
      val result = BraintreeResult()
      // When data is null, nonce, deviceData and error all stay null, and the promise still
      // resolves rather than rejects.
      result.nonce = data?.getStringExtra("nonce")
      result.deviceData = data?.getStringExtra("deviceData")
      result.error = data?.getStringExtra("error")
      resultPromise?.resolve(result)
      resultPromise = null
    }

    AsyncFunction("getPayPalNonce") { options: BraintreeOptions, promise: Promise ->
      resultPromise = promise
      val intent = Intent(currentActivity, ExpoBraintreeActivity::class.java)
      intent.putExtra("paymentMethod", PAYPAL)
      intent.putExtra("authorization", options.authorization)
      intent.putExtra("billingAgreementDescription", options.billingAgreementDescription)
      currentActivity.startActivityForResult(
        intent,
        1
      )
    }

    AsyncFunction("getVenmoNonce") { options: BraintreeOptions, promise: Promise ->
      resultPromise = promise
      val intent = Intent(currentActivity, ExpoBraintreeActivity::class.java)
      intent.putExtra("paymentMethod", VENMO)
      intent.putExtra("authorization", options.authorization)
      intent.putExtra("billingAgreementDescription", options.billingAgreementDescription)
      currentActivity.startActivityForResult(
        intent,
        1
      )
    }

    // Runs synchronously and throws if there is no current activity.
    Function("isVenmoAvailable") { ->
      val braintreeClient = BraintreeClient(currentActivity, "")
      return@Function VenmoClient(braintreeClient).isVenmoAppSwitchAvailable(currentActivity)
    }
  }

  /**
   * Looked up on each access, so it returns the activity current at call time. requireNotNull
   * throws IllegalArgumentException when there is none.
   */
  private val currentActivity
    get() = requireNotNull(appContext.activityProvider?.currentActivity)
}
