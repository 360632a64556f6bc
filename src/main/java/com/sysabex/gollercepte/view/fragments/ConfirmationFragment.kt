/*
 * Runs the confirmation step for the signed-in phone number: once its view exists it requests a
 * code, keeps the response and gives its remaining seconds to setTimer. A code the user sends is
 * checked by confirmCode, and only an accepted one ends the hosting activity with RESULT_OK; a
 * rejected one changes nothing here.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tikle.sysabexGollerCepte.network.AuthenticationManager
import com.tikle.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.tikle.sysabexGollerCepte.network.services.entertainment.ConfirmationService

class ConfirmationFragment : ConfirmationBaseFragment() {

    /**
     * Read again on every call, so a later sign-in is used by the next request.
     */
    private val phoneNumber get() = AuthenticationManager.getInstance().session.userName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fetchConfirmationData()
    }

    override fun fetchConfirmationData() {
        confirmationResponse = ConfirmationService.requestCode(phoneNumber).also { setTimer(it.remainingTime) }
    }

    override fun sendConfirmationCode(codeConfirmRequest: CodeConfirmRequest) {
        if (ConfirmationService.confirmCode(phoneNumber, codeConfirmRequest)) activity?.run {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
