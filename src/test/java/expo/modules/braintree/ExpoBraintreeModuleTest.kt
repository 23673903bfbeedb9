/*
 * Tests the Braintree module through ModuleHost, which calls a module function, runs the activity
 * it starts, and feeds that activity's result back through onActivityResult. The top-level
 * buyerApproves flag decides whether tokenization succeeds, so tests that need a payment set it
 * and every test ends by clearing it.
 */
package expo.modules.braintree

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import com.braintreepayments.api.buyerApproves
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpoBraintreeModuleTest {
  private val app = ModuleHost()

  @After
  fun unpaid() {
    // buyerApproves is shared across tests, so a leftover true would make
    // unpaidResolvesWithTheCancel receive a nonce.
    buyerApproves = false
  }

  private fun assertPaid(function: String) {
    buyerApproves = true
    val result = app.pay(function, "token", "Monthly")
    // Nonce and device data are random UUID-based strings, so only non-emptiness is checked.
    assertTrue(result.nonce!!.isNotEmpty() && result.deviceData!!.isNotEmpty())
    assertNull(result.error)
  }

  @Test
  fun getPayPalNonce() = assertPaid("getPayPalNonce")

  @Test
  fun getVenmoNonce() = assertPaid("getVenmoNonce")

  @Test
  fun isVenmoAvailableOnlyWithTheVenmoApp() {
    assertEquals(false, app.module.call("isVenmoAvailable"))
    // isVenmoAvailable looks up the "com.venmo" package, so installing it flips the answer from
    // false to true.
    shadowOf(app.host.packageManager).installPackage(PackageInfo().apply { packageName = "com.venmo" })
    assertEquals(true, app.module.call("isVenmoAvailable"))
  }

  @Test
  fun unpaidResolvesWithTheCancel() {
    val result = app.pay("getPayPalNonce", "token", "Monthly")
    assertEquals("The buyer canceled the payment" to null, result.error to result.nonce)
  }

  @Test
  fun missingInputResolvesWithItsErrorEvenWhenApproved() {
    buyerApproves = true
    // The input errors are expected, with no nonce, even though buyerApproves is true.
    val noAuthorization = app.pay("getPayPalNonce", "", "Monthly")
    assertEquals("Authorization token is required" to null, noAuthorization.error to noAuthorization.nonce)
    val noDescription = app.pay("getVenmoNonce", "token", "")
    assertEquals("Billing agreement description is required" to null, noDescription.error to noDescription.nonce)
  }

  @Test
  fun unknownPaymentMethodIsCanceledWithAnError() {
    // "card" matches neither PAYPAL nor VENMO.
    val intent = Intent(app.host, ExpoBraintreeActivity::class.java).putExtra("paymentMethod", "card")
      .putExtra("authorization", "token").putExtra("billingAgreementDescription", "Monthly")
    val finished = app.run(intent)
    assertEquals(Activity.RESULT_CANCELED to "Invalid payment method", finished.resultCode to finished.resultIntent.getStringExtra("error"))
  }
}
