package com.pelririx.android.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.android.billingclient.api.BillingClient.Store
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.logging.TAG
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Starts the library in its host as an app's process starts it, and reads what it reports. */
internal object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The platform creates androidx.startup's provider, which runs the manifest's initializers. */
    fun start() = Robolectric.setupContentProvider(InitializationProvider::class.java)

    fun foreground(): ActivityController<Activity> = Robolectric.buildActivity(Activity::class.java).setup()

    fun background(activity: ActivityController<Activity>) {
        activity.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
    }

    fun pollingWork() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("quick_billing_polling").get().single()

    fun lastFetched() = app.getSharedPreferences("quick_billing", Context.MODE_PRIVATE)
        .getLong("last_fetched_purchases", -1)

    /** A product the store sells, with its purchase and history record, each as the store gives it. */
    fun product(id: String, type: String, orderId: String): Purchase {
        Store.productDetails.add(ProductDetails("""{"productId":"$id","type":"$type","title":"$id title"}"""))
        val json = """{"orderId":"$orderId","productId":"$id"}"""
        Store.history.getOrPut(type) { mutableListOf() }.add(PurchaseHistoryRecord(json))
        return Purchase(json)
    }

    /** The stats events sent so far: name, flag and params. */
    fun events() = ShadowLog.getLogsForTag(PelririxStats.EVENTS_TAG)
        .filterNot { it.msg.startsWith("firebase ") }
        .map { it.msg.split(" ", limit = 3).let { (name, flag, params) -> Triple(name, flag.toBoolean(), JSONObject(params)) } }

    fun firebaseKeys() = ShadowLog.getLogsForTag(PelririxStats.EVENTS_TAG)
        .filter { it.msg.startsWith("firebase ") }.map { it.msg.removePrefix("firebase ") }

    fun logged(message: () -> String) = ShadowLog.getLogsForTag(TAG).any { it.msg == message() }
}
