/*
 * Holds view and package helpers; the Play services check only asks the package manager whether
 * that package is installed.
 */
package com.sysabex.utils

import android.content.Context
import android.content.pm.PackageManager
import android.view.View

/** A disabled view is shown faded */
fun View.enable(isEnable: Boolean) {
    isEnabled = isEnable
    alpha = if (isEnable) 1f else 0.4f
}

fun isGooglePlayServicesAvailable(context: Context) = try {
    context.packageManager.getPackageInfo("com.google.android.gms", 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
