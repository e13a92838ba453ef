package app.billing

/**
 * Built on invoke, so the text exists only when logd calls it.
 */
internal object SubPurchasedLogMessage : () -> String {
    override fun invoke() = "onPurchasesUpdated: sub purchased"
}
