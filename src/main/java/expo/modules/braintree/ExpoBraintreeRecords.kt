package expo.modules.braintree

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Values of the "paymentMethod" extra that choose the flow ExpoBraintreeActivity runs. */
const val PAYPAL = "paypal"
const val VENMO = "venmo"

class BraintreeOptions : Record {
  @Field var authorization: String = ""
  @Field var billingAgreementDescription: String = ""
}

class BraintreeResult : Record {
  @Field var nonce: String? = null
  @Field var deviceData: String? = null
  @Field var error: String? = null
}
