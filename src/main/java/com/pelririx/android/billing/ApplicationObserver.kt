package com.pelririx.android.billing

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import app.billing.PurchaseManager
import billing.util.LogNoContextAction
import billing.util.OnStartExceptionMessage
import billing.util.OnStopExceptionMessage
import com.pelririx.android.stats.logging.loge
import java.lang.ref.WeakReference

/**
 * Ties the billing connection to the process lifecycle: connect on foreground, end on background.
 */
internal class ApplicationObserver(context: Context): DefaultLifecycleObserver {

    /**
     * Weak application-context reference; it may be cleared, so onStart checks for null.
     */
    internal val contextRef = WeakReference(context.applicationContext)
    /**
     * Connects the billing client when the app comes to the foreground.
     */
    override fun onStart(owner: androidx.lifecycle.LifecycleOwner) {
        super.onStart(owner)
        val context: Context? = contextRef.get()
        if (context != null) {
            // Connection errors are logged so they do not propagate out of the lifecycle callback.
            try {
                PurchaseManager.connect(context, withListener = true)
            } catch (e: Exception) {
                loge(e, OnStartExceptionMessage(e))
            }
        } else {
            LogNoContextAction()()
        }
    }

    /**
     * Close the connection to Google Play, if it is still set up.
     */
    override fun onStop(owner: androidx.lifecycle.LifecycleOwner) {
        // Terminate connections to Play Store
        try {
            // billingClient is null when no connection was made; errors here are only logged.
            PurchaseManager.billingClient?.endConnection()
        } catch (e: Exception) {
            loge(e, OnStopExceptionMessage(e))
        }
        super.onStop(owner)
    }
}
