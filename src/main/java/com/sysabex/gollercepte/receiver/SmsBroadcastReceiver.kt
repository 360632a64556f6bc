/*
 * Holds the listener that both SMS receivers report to; set it before a broadcast arrives, because
 * with none set the receivers drop broadcasts silently.
 */
package com.sysabex.gollercepte.receiver

import android.content.BroadcastReceiver
import android.content.Intent

abstract class SmsBroadcastReceiver : BroadcastReceiver() {

    interface SmsBroadcastReceiverListener {
        fun onGmsSuccess(intent: Intent?)
        fun onHmsSuccess(message: String?)
        fun onFailure()
    }

    protected var listener: SmsBroadcastReceiverListener? = null

    fun setSmsBroadcastReceiverListener(listener: SmsBroadcastReceiverListener?) {
        this.listener = listener
    }
}
