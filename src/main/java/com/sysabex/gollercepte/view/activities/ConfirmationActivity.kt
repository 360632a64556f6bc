/*
 * Hosts the confirmation fragment in the content view, adding it only on a fresh start because
 * after recreation the fragment manager restores the existing one.
 */
package com.sysabex.gollercepte.view.activities

import android.app.Activity
import android.os.Bundle
import com.sysabex.gollercepte.view.fragments.ConfirmationFragment

class ConfirmationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, ConfirmationFragment()).commit()
        }
    }
}
