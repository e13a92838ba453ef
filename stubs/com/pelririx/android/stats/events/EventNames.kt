/* Replacement for the Pelririx stats SDK's event names (outside code that can't be had here). */
package com.pelririx.android.stats.events

enum class EventNames {
    PURCHASE_CURRENT,
    PURCHASE_HISTORY,
    PURCHASE_UPDATE,
}
