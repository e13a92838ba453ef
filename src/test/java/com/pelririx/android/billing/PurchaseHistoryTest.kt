/*
 * Checks that the history poll sends one PURCHASE_HISTORY event per record, subscription records
 * before in-app ones, each carrying the sdk version and its product's details.
 */
package com.pelririx.android.billing

import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseHistoryTest {

    @Test
    fun historyIsReportedSubscriptionsFirstAndTheLastInAppRecordFlagged() {
        Host.product("monthly", SUBS, "GPA.1")
        Host.product("yearly", SUBS, "GPA.2")
        Host.product("coins", INAPP, "GPA.3")
        Host.start()
        Host.foreground()

        val events = Host.events().filter { it.first == "PURCHASE_HISTORY" }
        assertEquals(listOf("monthly", "yearly", "coins"), events.map { it.third.getJSONObject("record").getJSONObject("purchase").getString("productId") })
        // The second field is dispatchEvent's pendingInit flag, which here is true only on the
        // last record.
        assertEquals(listOf(false, false, true), events.map { it.second })
        val record = events.last().third.getJSONObject("record")
        assertEquals("1.1.0.147", record.getString("billing-sdk"))
        // Host.product titles each product "<id> title", so this shows the details were matched by
        // product id.
        assertEquals("coins title", record.getJSONObject("details").getString("title"))
    }
}
