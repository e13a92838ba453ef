/* Replacement for the Pelririx stats SDK's Firebase keys (outside code that can't be had here). */
package com.pelririx.android.stats.firebase

enum class FirebaseKey {
    IapPurchased,
    SubStarted;

    val key: String get() = name
}
