/*
 * Wraps another subscription comparator and breaks only its ties, by subscription ID in ascending
 * order.
 */
package com.example.panicbutton.security

import android.telephony.SubscriptionInfo

import kotlin.comparisons.compareValues

class SimChangeManagerBuildCurrentFingerprintInlinedThenByClosure(
    private val base: Comparator<SubscriptionInfo>
) : Comparator<SubscriptionInfo> {
    override fun compare(a: SubscriptionInfo, b: SubscriptionInfo): Int {
        val c = base.compare(a, b)
        // For example, when base sees two entries in slot 0 as equal, the one with the lower
        // subscription ID comes first.
        return if (c != 0) c else compareValues(a.subscriptionId, b.subscriptionId)
    }
}
