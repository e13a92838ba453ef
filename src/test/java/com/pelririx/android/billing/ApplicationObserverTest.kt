/*
 * Plays the process lifecycle through Host against the shared PurchaseManager client. A first
 * foreground connects and stores a fetch time, going to background closes the connection, and a
 * second foreground reconnects the same client. Store.setupResults scripts failed setups.
 */
package com.pelririx.android.billing

import android.content.ContextWrapper
import androidx.lifecycle.ProcessLifecycleOwner
import app.billing.FetchSkippedLogMessage
import app.billing.PurchaseManager
import billing.util.NoContextMessage
import com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR
import com.android.billingclient.api.BillingClient.ConnectionState
import com.android.billingclient.api.BillingClient.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplicationObserverTest {

    @Before
    fun newClient() {
        // Resets the singleton client and the queued setup results, so every test starts with no
        // client and with setups that answer OK.
        PurchaseManager.billingClient = null
        Store.setupResults.clear()
    }

    @Test
    fun foregroundConnectsAndPollsBackgroundEndsTheConnection() {
        Host.start()
        val activity = Host.foreground()
        val client = PurchaseManager.billingClient!!
        assertTrue(client.isReady)
        assertTrue(Host.lastFetched() > 0)

        // Pauses and stops the activity, then runs 700 ms of main-looper time, which
        // ProcessLifecycleOwner waits before it reports the process stopped.
        Host.background(activity)
        assertEquals(ConnectionState.CLOSED, client.connectionState)

        // The same client reconnects; the poll is not due yet.
        Host.foreground()
        assertTrue(PurchaseManager.billingClient === client && client.isReady)
        assertTrue(Host.logged(FetchSkippedLogMessage))
    }

    @Test
    fun failedSetupIsRetriedOnce() {
        // Three errors are queued and one is left after connect, so two setups ran: the first try
        // and one retry.
        Store.setupResults.addAll(listOf(ERROR, ERROR, ERROR))
        PurchaseManager.connect(Host.app, true)
        assertFalse(PurchaseManager.billingClient!!.isReady)
        assertEquals(1, Store.setupResults.size)

        newClient()
        // With a single error queued, the retry finds the deque empty, gets OK, and the client
        // ends up ready.
        Store.setupResults.add(ERROR)
        PurchaseManager.connect(Host.app, true)
        assertTrue(PurchaseManager.billingClient!!.isReady)
    }

    @Test
    fun noContextLogsAndConnectsNothing() {
        ApplicationObserver(object : ContextWrapper(Host.app) {
            override fun getApplicationContext() = null
        }).onStart(ProcessLifecycleOwner.get())
        assertTrue(Host.logged(NoContextMessage))
        assertEquals(null, PurchaseManager.billingClient)
    }
}
