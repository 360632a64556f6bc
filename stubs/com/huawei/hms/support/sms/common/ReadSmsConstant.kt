// Stand-in for HMS's SMS constants, which are not served here: the extra that carries the SMS text.
package com.huawei.hms.support.sms.common

object ReadSmsConstant {
    const val EXTRA_SMS_MESSAGE = "com.huawei.hms.support.sms.common.ReadSmsConstant.EXTRA_SMS_MESSAGE"
}
