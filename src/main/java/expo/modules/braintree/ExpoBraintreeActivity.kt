/*
 * Runs a single PayPal vault or Venmo tokenization flow and returns its outcome to the activity
 * that started it. onCreate reads the authorization token, billing agreement description and
 * payment method from the launch intent, builds the clients from one BraintreeClient and registers
 * this activity as the listener for both flows. onResume starts the chosen flow unless an attempt
 * was already made. Success callbacks collect device data before finishing with RESULT_OK and
 * nonce and device data extras, while every failure path finishes with RESULT_CANCELED and an
 * error extra.
 */
package expo.modules.braintree

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.PayPalAccountNonce
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalListener
import com.braintreepayments.api.PayPalVaultRequest
import com.braintreepayments.api.VenmoAccountNonce
import com.braintreepayments.api.VenmoClient
import com.braintreepayments.api.VenmoListener
import com.braintreepayments.api.VenmoPaymentMethodUsage
import com.braintreepayments.api.VenmoRequest

class ExpoBraintreeActivity : AppCompatActivity(), PayPalListener, VenmoListener {
    private lateinit var braintreeClient: BraintreeClient
    private lateinit var payPalClient: PayPalClient
    private lateinit var venmoClient: VenmoClient
    private lateinit var dataCollector: DataCollector
    private lateinit var billingAgreementDescription: String
    /**
     * Set once a tokenize call is started and saved in instance state, so resuming after the
     * payment flow or after recreation does not launch a second attempt.
     */
    private var didTryToTokenize = false
    private lateinit var paymentMethod: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        didTryToTokenize = savedInstanceState?.getBoolean("didTryToTokenize") ?: false

        // Missing extras become empty strings, which validateInputs then rejects.
        val authorizationToken = intent.extras?.getString("authorization") ?: ""
        billingAgreementDescription = intent.extras?.getString("billingAgreementDescription") ?: ""
        paymentMethod = intent.extras?.getString("paymentMethod") ?: ""

        validateInputs(authorizationToken, billingAgreementDescription, paymentMethod)

        braintreeClient = BraintreeClient(this, authorizationToken)

        payPalClient = PayPalClient(this, braintreeClient)
        venmoClient = VenmoClient(this, braintreeClient)

        dataCollector = DataCollector(braintreeClient)

        payPalClient.setListener(this)
        venmoClient.setListener(this)
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Replacing the intent makes handleResult and handleError write their extras into the
        // newest delivered intent, which setResult then returns.
        intent = newIntent
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("didTryToTokenize", didTryToTokenize)
    }

    override fun onResume() {
        super.onResume()
        if (didTryToTokenize) {
            return
        }

        // Any other payment method value ends the activity with a canceled result.
        if (paymentMethod == PAYPAL) {
            tokenizePayPal()
        } else if (paymentMethod == VENMO) {
            tokenizeVenmo()
        } else {
            handleError(Exception("Invalid type"))
        }
    }

    /**
     * No check returns early, so several can call handleError. Because putExtra overwrites, the
     * last message wins: an empty token plus an unknown method leaves "Invalid payment method" in
     * the error extra.
     */
    private fun validateInputs(authorizationToken: String, billingAgreementDescription: String, paymentMethod: String) {
        if (authorizationToken.isEmpty()) {
            handleError(Exception("Authorization token is required"))
        }

        if (billingAgreementDescription.isEmpty()) {
            handleError(Exception("Billing agreement description is required"))
        }

        if (paymentMethod != PAYPAL && paymentMethod != VENMO) {
            handleError(Exception("Invalid payment method"))
        }
    }

    private fun tokenizePayPal() {
        val payPalVaultRequest = PayPalVaultRequest()
        payPalVaultRequest.billingAgreementDescription = billingAgreementDescription
        payPalClient.tokenizePayPalAccount(this, payPalVaultRequest)
        didTryToTokenize = true
    }

    private fun tokenizeVenmo() {
        // Requests a multi-use Venmo account but with shouldVault false, so the nonce is returned
        // without being vaulted.
        val venmoRequest = VenmoRequest(VenmoPaymentMethodUsage.MULTI_USE)
        venmoRequest.shouldVault = false
        venmoClient.tokenizeVenmoAccount(this, venmoRequest)
        didTryToTokenize = true
    }

    private fun handleResult(nonce: String, deviceData: String) {
        intent.putExtra("nonce", nonce)
        intent.putExtra("deviceData", deviceData)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * If the exception has no message, the error extra is stored as null.
     */
    private fun handleError(error: Exception) {
        intent.putExtra("error", error.message)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    override fun onPayPalSuccess(paypalAccountNonce: PayPalAccountNonce) {
        // The activity finishes only inside this callback, so the result waits for device data
        // collection. A collection error or null device data turns a successful PayPal nonce into
        // a canceled result.
        dataCollector.collectDeviceData(this) { deviceData, error ->
            if (error != null) {
                handleError(error)
            } else if (deviceData == null) {
                handleError(Exception("Failed to collect device data"))
            } else {
                handleResult(paypalAccountNonce.string, deviceData)
            }
        }
    }

    override fun onVenmoSuccess(venmoAccountNonce: VenmoAccountNonce) {
        // Mirrors the PayPal success path: device data must be collected before the Venmo nonce is
        // returned.
        dataCollector.collectDeviceData(this) { deviceData, error ->
            if (error != null) {
                handleError(error)
            } else if (deviceData == null) {
                handleError(Exception("Failed to collect device data"))
            } else {
                handleResult(venmoAccountNonce.string, deviceData)
            }
        }
    }

    /**
     * Failures from either flow are passed straight to handleError, which finishes the activity
     * with a canceled result.
     */
    override fun onPayPalFailure(error: Exception) {
        handleError(error)
    }

    override fun onVenmoFailure(error: Exception) {
        handleError(error)
    }
}
