/*
 * Checks that a second foreground right after the first skips the purchase poll. The stored fetch
 * time and the event count stay as the first poll left them.
 */
package com.pelririx.android.billing

import app.billing.FetchSkippedLogMessage
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DuePollTest {

    @Test
    fun purchasesArePolledOnlyWhenDue() {
        Host.product("monthly", SUBS, "GPA.1")
        Host.start()
        val activity = Host.foreground()
        val fetchedAt = Host.lastFetched()
        assertTrue(fetchedAt > 0)
        assertFalse(Host.logged(FetchSkippedLogMessage))
        // One event comes from the first poll; a skipped poll must add none.
        assertEquals(1, Host.events().size)

        Host.background(activity)
        Host.foreground()
        assertTrue(Host.logged(FetchSkippedLogMessage))
        assertEquals(1, Host.events().size)
        assertEquals(fetchedAt, Host.lastFetched())
    }
}
