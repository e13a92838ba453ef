/*
 * Reacts to billing client connection results: a successful setup triggers a purchase poll if one
 * is due, while a disconnect or failed setup retries the connection when reconnectOnFailure is
 * set.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingConnectionListener(private val reconnectOnFailure: Boolean) :
    BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
        if (reconnectOnFailure) {
            // The retry uses a listener built with false, so a connection is retried once and
            // never loops.
            PurchaseManager.billingClient?.startConnection(BillingConnectionListener(false))
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                PurchaseManager.pollPurchasesIfDue()
            }
            else -> {
                if (reconnectOnFailure) {
                    PurchaseManager.billingClient?.startConnection(BillingConnectionListener(false))
                }
            }
        }
    }
}
