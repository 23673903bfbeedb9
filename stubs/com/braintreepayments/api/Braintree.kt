// Stand-in for the Braintree SDK (v4 API), a billing service that can't be reached here: it answers
// unpaid. A tokenization is approved only when a test's own call sets buyerApproves; otherwise the
// buyer backs out and the listener gets a cancel.
package com.braintreepayments.api

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import java.util.UUID

/** Whether the buyer approves the payments; off unless a test sets it. */
var buyerApproves = false

private val canceled get() = Exception("The buyer canceled the payment")

class BraintreeClient(context: Context, authorization: String)

class PayPalAccountNonce(val string: String)

class VenmoAccountNonce(val string: String)

class PayPalVaultRequest {
  var billingAgreementDescription: String? = null
}

object VenmoPaymentMethodUsage {
  const val MULTI_USE = 2
}

class VenmoRequest(paymentMethodUsage: Int) {
  var shouldVault = false
}

interface PayPalListener {
  fun onPayPalSuccess(paypalAccountNonce: PayPalAccountNonce)
  fun onPayPalFailure(error: Exception)
}

interface VenmoListener {
  fun onVenmoSuccess(venmoAccountNonce: VenmoAccountNonce)
  fun onVenmoFailure(error: Exception)
}

class PayPalClient(activity: Activity, client: BraintreeClient) {
  private lateinit var listener: PayPalListener

  fun setListener(listener: PayPalListener) { this.listener = listener }

  fun tokenizePayPalAccount(activity: Activity, request: PayPalVaultRequest) =
    if (buyerApproves) listener.onPayPalSuccess(PayPalAccountNonce(UUID.randomUUID().toString()))
    else listener.onPayPalFailure(canceled)
}

class VenmoClient(client: BraintreeClient) {
  private lateinit var listener: VenmoListener

  constructor(activity: Activity, client: BraintreeClient) : this(client)

  fun setListener(listener: VenmoListener) { this.listener = listener }

  fun tokenizeVenmoAccount(activity: Activity, request: VenmoRequest) =
    if (buyerApproves) listener.onVenmoSuccess(VenmoAccountNonce(UUID.randomUUID().toString()))
    else listener.onVenmoFailure(canceled)

  fun isVenmoAppSwitchAvailable(context: Context) =
    try { context.packageManager.getPackageInfo("com.venmo", 0); true } catch (e: PackageManager.NameNotFoundException) { false }
}

class DataCollector(client: BraintreeClient) {
  fun collectDeviceData(context: Context, callback: (String?, Exception?) -> Unit) =
    callback("{\"correlation_id\":\"${UUID.randomUUID()}\"}", null)
}
