// Stand-in for Play services' SMS User Consent API, which these machines lack: the consent request is accepted at once.
package com.google.android.gms.auth.api.phone

import android.app.Activity
import com.google.android.gms.tasks.Task

object SmsRetriever {
    const val SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
    const val EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT"

    class Client {
        /**
         * Ignores the sender number, which Play services uses to filter messages.
         */
        fun startSmsUserConsent(senderPhoneNumber: String?) = Task<Void?>(null)
    }

    @JvmStatic
    fun getClient(activity: Activity) = Client()
}
