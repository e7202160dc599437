/*
 * Turns one SubscriptionInfo into a single line of labelled traits. Getters that exist only on
 * newer Android versions are guarded by SDK level, so older devices get fixed placeholders instead
 * of calling them.
 */
package com.example.panicbutton.security

import android.os.Build
import android.telephony.SubscriptionInfo

internal object SimChangeManagerBuildCurrentFingerprintSubscriptionClosure : (SubscriptionInfo) -> CharSequence {
    /**
     * The field order is fixed, so the same subscription data always gives the same string. For
     * example, on SDK 30 carrierId is read, but portIndex prints -1 because its getter needs level
     * 33.
     */
    override fun invoke(s: SubscriptionInfo): CharSequence {
        // A subscription's traits joined with "|"; a missing value is empty or -1
        return listOf(
            "slot=${s.simSlotIndex}",
            "carrierId=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) s.carrierId else -1}",
            "carrier=${s.carrierName ?: ""}",
            "display=${s.displayName ?: ""}",
            "country=${s.countryIso ?: ""}",
            "embedded=${s.isEmbedded}",
            "opportunistic=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) s.isOpportunistic else false}",
            "mcc=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) (s.mccString ?: "") else ""}",
            "mnc=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) (s.mncString ?: "") else ""}",
            "cardId=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) s.cardId else -1}",
            "portIndex=${if (Build.VERSION.SDK_INT >= 33) s.portIndex else -1}",
        ).joinToString("|")
    }
}
