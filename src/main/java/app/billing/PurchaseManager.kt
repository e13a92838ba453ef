package app.billing

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.EventNames
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import org.json.JSONObject
import billing.prefs.LocalPrefs
import billing.util.ProcessNameUtil

internal object PurchaseManager : PurchasesUpdatedListener {

    val version: String = "1.1.0.147-SNAPSHOT".replace("-SNAPSHOT", "")
    var billingClient: BillingClient? = null
    lateinit var localPrefs: LocalPrefs

    var historyFetched: Boolean = false
    var currentFetched: Boolean = false

    private val inAppHistoryParams = QueryPurchaseHistoryParams.newBuilder()
        .setProductType(INAPP)
        .build()
    private val subsHistoryParams = QueryPurchaseHistoryParams.newBuilder()
        .setProductType(SUBS)
        .build()
    private val inAppPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(INAPP).build()
    private val subsPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(SUBS).build()

    /**
     * Initializes the billing client and connects to the Play Store.
     *
     * @param context The application context.
     * @param withListener A boolean indicating whether to set the purchase update listener.
     */
    fun connect(context: Context, withListener: Boolean) {
        // Only setup client once
        if (billingClient == null) {
            localPrefs = LocalPrefs(context)
            val builder = BillingClient.newBuilder(context).enablePendingPurchases()
            if (withListener) builder.setListener(this)

            billingClient = builder.build()
            billingClient?.startConnection(BillingConnectionListener(true))
        } else {
            // If we're already connected, just check for purchases
            val readyState = billingClient?.isReady ?: false
            if (readyState) {
                pollPurchasesIfDue()
            } else {
                // Billing client is not ready, handle according to its connection state
                when (billingClient?.connectionState) {
                    BillingClient.ConnectionState.DISCONNECTED -> logd { DisconnectedLog() }
                    BillingClient.ConnectionState.CONNECTING -> logd { ConnectingLog() }
                    BillingClient.ConnectionState.CONNECTED -> pollPurchasesIfDue()
                    // A closed client is reconnected with the same instance rather than being
                    // rebuilt.
                    BillingClient.ConnectionState.CLOSED -> billingClient?.startConnection(BillingConnectionListener(false))
                    else -> logd { UnknownStateLog() }
                }
            }
        }
    }

    /**
     * Listener for purchases updated events.
     *
     * @param result The BillingResult object indicating the result of the operation.
     * @param purchaseList The list of purchases that were updated.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchaseList: MutableList<Purchase>?) {
        logd { PurchasesUpdatedLog() }
        // A non-OK result or a null list dispatches nothing.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            purchaseList.forEach { purchase ->
                try {
                    val event = EventNames.PURCHASE_UPDATE
                    val json = JSONObject(purchase.originalJson)
                    val productId = json.getString("productId")
                    // Looked up as SUBS first; SubscriptionPurchaseDispatcher falls back to in-app.
                    fetchProductDetails(productId, SUBS, SubscriptionPurchaseDispatcher(json, event, purchase))
                } catch (e: Exception) {
                    loge(e, PurchaseUpdateErrorLog(e))
                }
            }
        }
    }

    /**
     * Checks the time since purchases were last fetched.
     * The interval is read from the stats preferences or defaults to 8 hours.
     */
    fun pollPurchasesIfDue() {
        val currentTime = System.currentTimeMillis()
        // With no stored timestamp the default -1 makes the elapsed time exceed the current time,
        // so the first poll is always due.
        val sinceLastFetchedMs = currentTime - localPrefs.sharedPreferences.getLong("last_fetched_purchases", -1L)
        val sinceLastFetchedHours = sinceLastFetchedMs / DateUtils.HOUR_IN_MILLIS
        val sharedPreferences: SharedPreferences? =
            ProcessNameUtil.localPrefs?.contextRef?.get()?.getSharedPreferences("quick_stats", Context.MODE_PRIVATE)
        val interval = (sharedPreferences?.getInt("billig_poll_interval", 8) ?: 8).toLong()

        if (sinceLastFetchedHours >= interval) {
            // The timestamp is saved before querying, so another call within the interval skips
            // even if these queries fail.
            localPrefs.saveLastFetchedPurchases(System.currentTimeMillis(), false)
            // The query methods set both flags to true, so a second due poll only queries again
            // after a callback has cleared one of them.
            if (!historyFetched || !currentFetched) {
                queryPurchaseHistory(SUBS)
                queryPurchases(SUBS)
            } else {
                logd { SkipFetchLog() }
            }
        } else {
            logd { FetchSkippedLogMessage() }
        }
    }

    /**
     * Used to fetch product details on a particular sku item as JSON.
     *
     * @param productId The product ID (SKU)
     * @param productType The product type: subs or inapp
     * @param onComplete Called once operation is complete, returns list of products if successful
     */
    fun fetchProductDetails(
        productId: String,
        productType: String,
        onComplete: (List<JSONObject>?) -> Unit,
    ) {
        // A blank id or type completes with null without calling the billing client.
        if (productId.isBlank() || productType.isBlank()) {
            logd { BlankProductLogMessage() }
            onComplete(null)
            return
        }

        val listOfProductsJson = ArrayList<JSONObject>()

        // If billingClient is null, onComplete is never invoked.
        billingClient?.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()
                )
            ).build()
        ) { billingResult: BillingResult, listOfProductDetails: List<ProductDetails> ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                logd { FetchProductsLog(listOfProductDetails)() }

                listOfProductDetails.forEach { productDetail ->
                    try {
                        // If we can grab the JSON of the product, use it
                        val parsedJsonString = productDetail.toString()
                            .substringAfter("', parsedJson=")
                            .substringBefore(", productId='")
                            .replace("\u00A0", "")  // Remove non-breaking spaces

                        val jsonObject = JSONObject(parsedJsonString)
                        // Only entries whose productId matches the requested one are kept.
                        if (jsonObject.getString("productId") == productId) {
                            listOfProductsJson.add(jsonObject)
                        }
                    } catch (exc: Exception) {
                        loge(exc, FetchProductDetailsErrorLog(exc))
                    }
                }

                // A successful query with no matching product completes with an empty list, not
                // null.
                onComplete(listOfProductsJson.distinct())
            } else {
                onComplete(null)
            }
        }
    }

    /**
     * Used to query purchase history per SKU. Will attempt to grab purchases that were made
     * in the past here. Results are handled in handleHistoryResult().
     */
    fun queryPurchaseHistory(skuType: String) {
        // The flag is set before the async call, so it stays true even if the query fails or
        // skuType is neither SUBS nor INAPP.
        historyFetched = true

        val event = EventNames.PURCHASE_HISTORY
        when (skuType) {
            SUBS -> {
                billingClient?.queryPurchaseHistoryAsync(subsHistoryParams) { result, purchasesList ->
                    handleHistoryResult(skuType, event, result, purchasesList)
                }
            }

            INAPP -> {
                billingClient?.queryPurchaseHistoryAsync(inAppHistoryParams) { result, purchasesList ->
                    handleHistoryResult(skuType, event, result, purchasesList)
                }
            }
        }
    }

    /**
     * Handles the result of the purchase history query by checking if the
     * response code is OK. If it is OK, iterates over each history record
     * in the purchase list and performs a series of actions:
     * - Extracts the original JSON data from each purchase.
     * - Retrieves the product ID.
     * - Calls to fetch product details and respond as needed.
     */
    private fun handleHistoryResult(
        skuType: String,
        event: EventNames,
        result: BillingResult,
        purchasesList: List<PurchaseHistoryRecord>?
    ) {
        logd { PurchaseHistoryResponseLog(result)() }
        logd { PurchaseHistoryLog(purchasesList)() }

        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // An empty subscription history moves straight on to in-app history. A null list with
            // OK does neither.
            if (purchasesList?.isEmpty() == true && skuType == SUBS) {
                queryPurchaseHistory(INAPP)
            } else {
                purchasesList?.forEach { purchase ->
                    val json = JSONObject(purchase.originalJson)
                    val productId = json.getString("productId")
                    // Each record triggers its own details lookup and dispatch.
                    fetchProductDetails(productId, skuType, PurchaseHistoryRecordDispatcher(purchasesList, purchase, skuType, json, event))
                }
            }
        }
    }

    /**
     * Used to query the current purchases per SKU. Results are handled in
     * handlePurchasesResult().
     */
    fun queryPurchases(skuType: String) {
        // This is set before the query; PurchaseCurrentEventCallback clears it again.
        currentFetched = true
        val event = EventNames.PURCHASE_CURRENT
        when (skuType) {
            SUBS -> {
                billingClient?.queryPurchasesAsync(subsPurchasesParams) { result, purchaseActive ->
                    handlePurchasesResult(skuType, event, result, purchaseActive)
                }
            }

            INAPP -> {
                billingClient?.queryPurchasesAsync(inAppPurchasesParams) { result, purchaseActive ->
                    handlePurchasesResult(skuType, event, result, purchaseActive)
                }
            }
        }
    }

    /**
     * Handles the query purchases result by logging the response and checking
     * if the response code is OK. If successful, iterates though each active
     * purchase in the purchase list and perfoms actions
     */
    private fun handlePurchasesResult(
        skuType: String,
        event: EventNames,
        result: BillingResult,
        purchaseActive: List<Purchase>
    ) {
        logd { QueryPurchasesLog(result)() }
        logd { PurchaseActiveLogMessage(purchaseActive)() }
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // Only the in-app pass reports the active order ids to processCanceledPurchases.
            if (skuType == INAPP) {
                localPrefs.contextRef.get()?.let { context ->
                    val purchaseIds = mutableListOf<String>()
                    val subPurchaseIds = mutableListOf<String>()

                    purchaseActive.forEach {
                        if (skuType == INAPP) {
                            purchaseIds.add(it.orderId)
                        } else if (skuType == SUBS) {
                            val newId = StatsUtils.makeSubEventFromOrderId(it.orderId).orderId
                            subPurchaseIds.add(newId)
                        }
                    }

                    // Send the list of active IDs
                    StatsUtils.processCanceledPurchases(context, purchaseIds, subPurchaseIds)
                }
            }

            // With no active subscriptions the in-app query starts here. Otherwise the callback
            // for the last subscription starts it.
            if (purchaseActive.isEmpty() && skuType == SUBS) {
                queryPurchases(INAPP)
            } else {
                purchaseActive.forEach { purchase ->
                    val json = JSONObject(purchase.originalJson)
                    val productId = json.getString("productId")
                    fetchProductDetails(productId, skuType, PurchaseCurrentEventCallback(purchaseActive, purchase, skuType, json, event))
                }
            }
        }
    }
}
