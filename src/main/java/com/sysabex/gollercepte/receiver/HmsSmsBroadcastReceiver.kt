/*
 * Passes the SMS text from a retrieval broadcast to onHmsSuccess, or calls onFailure when the
 * broadcast or its text extra is missing.
 */
package com.sysabex.gollercepte.receiver

import android.content.Context
import android.content.Intent
import com.huawei.hms.support.sms.common.ReadSmsConstant

class HmsSmsBroadcastReceiver : SmsBroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val message = intent?.getStringExtra(ReadSmsConstant.EXTRA_SMS_MESSAGE)
        if (message != null) listener?.onHmsSuccess(message)
        else listener?.onFailure()
    }
}
