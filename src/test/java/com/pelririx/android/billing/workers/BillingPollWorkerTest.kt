/*
 * Runs the scheduled polling work through WorkManager's test driver. Each run fetches the purchase
 * history again, the periodic work keeps its id and stays enqueued, and stopping a worker closes
 * the billing connection.
 */
package com.pelririx.android.billing.workers

import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.billing.PurchaseManager
import com.android.billingclient.api.BillingClient.ConnectionState
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.pelririx.android.billing.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingPollWorkerTest {

    @Test
    fun enqueuedWorkerPollsOnEveryRun() {
        Host.product("monthly", SUBS, "GPA.1")
        val coins = Host.product("coins", INAPP, "GPA.2")
        // SynchronousExecutor runs each work on the calling thread, so events are logged before
        // the driver call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            Host.app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        Host.start()
        val id = Host.pollingWork().id
        val driver = WorkManagerTestInitHelper.getTestDriver(Host.app)!!

        driver.setInitialDelayMet(id)
        // The first run sends one history event per product type: monthly, then coins.
        assertEquals(listOf("PURCHASE_HISTORY", "PURCHASE_HISTORY"), Host.events().map { it.first })
        // Connected without a purchase listener: a purchase made now reports nothing.
        PurchaseManager.billingClient!!.buy(INAPP, coins)
        driver.setPeriodDelayMet(id)
        // The second run adds another two history events, one per stored record.
        assertEquals(4, Host.events().count { it.first == "PURCHASE_HISTORY" })
        assertEquals(id, Host.pollingWork().id)
        assertEquals(WorkInfo.State.ENQUEUED, Host.pollingWork().state)

        // This worker is built outside WorkManager, yet its onStopped still ends the shared
        // client's connection.
        TestListenableWorkerBuilder.from(Host.app, BillingPollWorker::class.java).build().onStopped()
        assertEquals(ConnectionState.CLOSED, PurchaseManager.billingClient!!.connectionState)
    }
}
