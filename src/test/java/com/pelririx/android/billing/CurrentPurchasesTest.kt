/*
 * Fills the store's active purchases for both product types. Checks that a foreground reports each
 * with its product details, splits a renewal order id, and forgets a kept in-app order that is no
 * longer active.
 */
package com.pelririx.android.billing

import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.BillingClient.Store
import com.pelririx.android.stats.StatsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrentPurchasesTest {

    @Test
    fun activePurchasesAreReportedWithTheirDetails() {
        Store.purchases[SUBS] = mutableListOf(Host.product("monthly", SUBS, "GPA.1..2"))
        Store.purchases[INAPP] = mutableListOf(Host.product("coins", INAPP, "GPA.3"))
        Host.start()
        // GPA.0 is kept before the fetch but matches no active purchase, so
        // processCanceledPurchases takes it out of the kept set. GPA.3 is active and stays.
        StatsUtils.insertIapEventFromOrderId(Host.app, "GPA.0")
        Host.foreground()

        val events = Host.events().filter { it.first == "PURCHASE_CURRENT" }.map { it.third.getJSONObject("purchase-current") }
        assertEquals(
            setOf("monthly" to "GPA.1..2", "coins" to "GPA.3"),
            events.map { it.getJSONObject("details").getString("productId") to it.getJSONObject("purchase").getString("orderId") }.toSet()
        )
        // makeSubEventFromOrderId cuts "GPA.1..2" at "..", giving base GPA.1 and renewal 2.
        assertTrue(Host.logged { "processSubEvent: GPA.1 renewal 2" })
        assertTrue(Host.logged { "processCanceledPurchases: GPA.0 canceled" })
        assertFalse(Host.logged { "processCanceledPurchases: GPA.3 canceled" })
    }
}
