/*
 * Stand-in for the Play Billing client: a billing service is not rebuilt here. It only lets the
 * library's code run, with the members the library calls. It answers unpaid (no purchases, no
 * history, no product details) unless a test's own call fills [BillingClient.Store]; every answer
 * is worked out from that content, filtered by product type and id, and given on the calling thread.
 */
package com.android.billingclient.api

import android.content.Context
import org.json.JSONObject

class BillingResult(val responseCode: Int)

data class Purchase(val originalJson: String) {
    val orderId: String get() = JSONObject(originalJson).optString("orderId")
}

data class PurchaseHistoryRecord(val originalJson: String)

/** A product as the store describes it; its JSON holds "productId" and "type". */
class ProductDetails(private val jsonString: String) {
    private val parsedJson = JSONObject(jsonString)
    val productId: String get() = parsedJson.getString("productId")
    val productType: String get() = parsedJson.getString("type")

    override fun toString() =
        "ProductDetails{jsonString='$jsonString', parsedJson=$parsedJson, productId='$productId', productType='$productType'}"
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchaseList: MutableList<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(result: BillingResult, records: List<PurchaseHistoryRecord>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList = emptyList<Product>()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

/** Builds the params of a purchase or history query from the product type asked for. */
class ProductTypeParamsBuilder<T>(private val create: (String) -> T) {
    private var productType = ""
    fun setProductType(productType: String) = apply { this.productType = productType }
    fun build() = create(productType)
}

class QueryPurchaseHistoryParams(val productType: String) {
    companion object {
        @JvmStatic fun newBuilder() = ProductTypeParamsBuilder(::QueryPurchaseHistoryParams)
    }
}

class QueryPurchasesParams(val productType: String) {
    companion object {
        @JvmStatic fun newBuilder() = ProductTypeParamsBuilder(::QueryPurchasesParams)
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val ERROR = 6
    }

    object ConnectionState {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val CLOSED = 3
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    /** What the store holds for this user: empty, until a test's own call adds to it. */
    object Store {
        /** The results of the next connection setups, in turn; OK when none is left. */
        val setupResults = ArrayDeque<Int>()
        val productDetails = mutableListOf<ProductDetails>()
        val history = mutableMapOf<String, MutableList<PurchaseHistoryRecord>>()
        val purchases = mutableMapOf<String, MutableList<Purchase>>()
    }

    class Builder(@Suppress("unused") private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder(context)
    }

    var connectionState = ConnectionState.DISCONNECTED
        private set

    val isReady: Boolean get() = connectionState == ConnectionState.CONNECTED

    private val result get() =
        BillingResult(if (isReady) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED)

    fun startConnection(listener: BillingClientStateListener) {
        val responseCode = Store.setupResults.removeFirstOrNull() ?: BillingResponseCode.OK
        connectionState = if (responseCode == BillingResponseCode.OK) {
            ConnectionState.CONNECTED
        } else {
            ConnectionState.DISCONNECTED
        }
        listener.onBillingSetupFinished(BillingResult(responseCode))
    }

    fun endConnection() {
        connectionState = ConnectionState.CLOSED
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val found = if (isReady) Store.productDetails.filter { details ->
            params.productList.any { it.productId == details.productId && it.productType == details.productType }
        } else emptyList()
        listener.onProductDetailsResponse(result, found)
    }

    fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        val found = if (isReady) Store.history[params.productType].orEmpty().toList() else null
        listener.onPurchaseHistoryResponse(result, found)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val found = if (isReady) Store.purchases[params.productType].orEmpty().toList() else emptyList()
        listener.onQueryPurchasesResponse(result, found)
    }

    /** A test's own call: the user completes a purchase flow; the store keeps it and tells the listener. */
    fun buy(productType: String, purchase: Purchase) {
        Store.purchases.getOrPut(productType) { mutableListOf() }.add(purchase)
        listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
    }
}
