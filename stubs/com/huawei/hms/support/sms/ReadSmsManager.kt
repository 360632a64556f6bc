// Stand-in for HMS's SMS reading API, which is not served here: the consent request is accepted at once.
package com.huawei.hms.support.sms

import android.app.Activity
import com.huawei.hmf.tasks.Task

object ReadSmsManager {

    @JvmStatic
    fun startConsent(activity: Activity, phoneNumber: String?) = Task<Void?>()
}
