/*
 * Turns an SMS retrieval broadcast into a listener call: the consent intent in its extra goes to
 * onGmsSuccess, and a missing one to onFailure.
 */
package com.sysabex.gollercepte.receiver

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever

class GmsSmsBroadcastReceiver : SmsBroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val consentIntent = intent?.getParcelableExtra<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
        if (consentIntent != null) listener?.onGmsSuccess(consentIntent)
        else listener?.onFailure()
    }
}
