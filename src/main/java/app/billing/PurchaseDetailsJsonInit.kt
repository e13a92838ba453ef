/*
 * Fills a given JsonBuilder with the SDK version, the purchase JSON and the product details.
 */
package app.billing

import json.JsonBuilder
import org.json.JSONObject

class PurchaseDetailsJsonInit(private val purchaseJson: JSONObject, private val details: Any?) :
  (JsonBuilder) -> Unit {
  override fun invoke(builder: JsonBuilder) {
    builder.put("billing-sdk", PurchaseManager.version)
    builder.put("purchase", purchaseJson)
    builder.put("details", details)
  }
}
