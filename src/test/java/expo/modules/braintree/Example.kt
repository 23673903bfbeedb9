package expo.modules.braintree

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: loads the module as an app does and runs its three jobs, unpaid, as a user would. */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    val app = ModuleHost()
    val authorization = System.getProperty("authorization", "sandbox_token")
    val description = System.getProperty("description", "Monthly subscription")
    println("isVenmoAvailable: ${app.module.call("isVenmoAvailable")}")
    for (function in listOf("getPayPalNonce", "getVenmoNonce")) {
      val result = app.pay(function, authorization, description)
      println("$function: nonce=${result.nonce} deviceData=${result.deviceData} error=${result.error}")
    }
  }
}
