/*
 * Buys a subscription and an in-app product through the connected client and checks the update
 * event, Firebase key and order bookkeeping for each type. Then checks that a failed flow or a
 * blank product id adds no event.
 */
package com.pelririx.android.billing

import app.billing.BlankProductLogMessage
import app.billing.PurchaseManager
import com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewPurchaseTest {

    @Test
    fun newPurchasesAreReportedByTheirType() {
        val subscription = Host.product("monthly", SUBS, "GPA.1")
        val coins = Host.product("coins", INAPP, "GPA.2")
        Host.start()
        Host.foreground()
        val client = PurchaseManager.billingClient!!
        // Events are counted from here, so the startup poll's events are left out of the
        // comparison.
        val before = Host.events().size

        client.buy(SUBS, subscription)
        client.buy(INAPP, coins)
        // Destructuring takes only the first two new events; the count check below confirms that
        // no more are sent.
        val (update, purchase) = Host.events().drop(before)
        assertEquals("monthly title", update.third.getJSONObject("update-purchase").getJSONObject("details").getString("title"))
        // One matching product details item is put as the item itself, not as an array, so details
        // reads as an object.
        assertEquals("coins title", purchase.third.getJSONObject("purchase-update").getJSONObject("details").getString("title"))
        assertEquals(listOf("PURCHASE_UPDATE", "PURCHASE_UPDATE"), listOf(update.first, purchase.first))
        assertEquals(listOf("SubStarted", "IapPurchased"), Host.firebaseKeys())
        assertTrue(Host.logged { "insertIapEventFromOrderId: GPA.2 kept" })

        // A failed purchase flow and a purchase with no product id send nothing.
        PurchaseManager.onPurchasesUpdated(BillingResult(ERROR), mutableListOf(coins))
        client.buy(INAPP, Purchase("""{"orderId":"GPA.4","productId":""}"""))
        // Only the two buys above added events.
        assertEquals(before + 2, Host.events().size)
        assertTrue(Host.logged(BlankProductLogMessage))
    }
}
