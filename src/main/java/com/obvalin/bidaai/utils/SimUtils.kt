/*
 * Looks up the active subscription in a slot. No subscription means no SIM, and a null or empty
 * carrier name becomes "unknown".
 */
package com.obvalin.bidaai.utils

import android.content.Context
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

object SimUtils {
    fun isSimInserted(context: Context, slot: Int): Boolean = subscription(context, slot) != null

    /** The carrier of the SIM in that slot, or "unknown" when it has none. */
    fun getOperatorName(context: Context, slot: Int): String? {
        val name = subscription(context, slot)?.carrierName?.toString()
        return if (name.isNullOrEmpty()) "unknown" else name
    }

    /**
     * Reads the registered network operator rather than a slot, giving "" when it is null.
     */
    fun getDefaultOperatorName(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName ?: ""

    /**
     * Both slot queries need the phone-state permission to be granted.
     */
    private fun subscription(context: Context, slot: Int) =
        (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager)
            .getActiveSubscriptionInfoForSimSlotIndex(slot)
}
