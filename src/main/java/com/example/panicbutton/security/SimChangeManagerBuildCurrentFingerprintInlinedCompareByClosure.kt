/*
 * Orders subscriptions by SIM slot index, ascending; equal slots compare as 0, leaving the tie to
 * a later comparator.
 */
package com.example.panicbutton.security

import android.telephony.SubscriptionInfo

import kotlin.comparisons.compareValues

class SimChangeManagerBuildCurrentFingerprintInlinedCompareByClosure : Comparator<SubscriptionInfo> {
    override fun compare(a: SubscriptionInfo, b: SubscriptionInfo): Int {
        return compareValues(a.simSlotIndex, b.simSlotIndex)
    }
}
