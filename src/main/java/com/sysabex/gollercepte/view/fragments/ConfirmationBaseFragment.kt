/*
 * Drives a four-digit SMS confirmation screen: digits are typed or auto-filled into four
 * single-character fields, and the send button joins them into an integer request handed to the
 * subclass's sendConfirmationCode. When the view is created, SMS reading starts through either
 * Google Play services or Huawei services. Both paths take the first run of four digits from the
 * message and pass it to setConfirmCode, whose setText calls fire the text watchers that move
 * focus and toggle the send button. A countdown started by setTimer locks the inputs and opens a
 * resend dialog when it expires. The timer and receiver are released in onDestroyView and
 * onDetach.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.huawei.hms.support.sms.ReadSmsManager
import com.tikle.sysabexGollerCepte.R
import com.tikle.sysabexGollerCepte.component.BaseFragment
import com.tikle.sysabexGollerCepte.network.AuthenticationManager
import com.tikle.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.tikle.sysabexGollerCepte.network.services.entertainment.ConfirmationResponse
import com.tikle.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.receiver.GmsSmsBroadcastReceiver
import com.sysabex.gollercepte.receiver.HmsSmsBroadcastReceiver
import com.sysabex.gollercepte.receiver.SmsBroadcastReceiver
import com.sysabex.utils.enable
import com.sysabex.utils.isGooglePlayServicesAvailable
import kotlinx.android.synthetic.main.fragment_confirmation.*
import java.util.regex.Pattern

abstract class ConfirmationBaseFragment : BaseFragment() {

    /**
     * Request code that links the consent intent launched in onGmsSuccess to the check in
     * onActivityResult.
     */
    val REQ_USER_CONSENT = 1
    private var timer: CountDownTimer? = null
    /**
     * Checked inside the timer callbacks, so a tick or finish that arrives after cancelTimer has
     * no effect.
     */
    private var isTimerRunning: Boolean = false
    /**
     * Kept so that onDestroyView can detach the listener from, and unregister, the same instance
     * that was registered here.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null
    var confirmationResponse: ConfirmationResponse? = null
    var layoutId: Int = R.layout.fragment_confirmation
    abstract fun sendConfirmationCode(codeConfirmRequest: CodeConfirmRequest)

    private fun cancelTimer() {
        isTimerRunning = false
        timer?.cancel()
        timer = null
    }

    /**
     * Picks the Google receiver when the activity exists and Play services are available, and the
     * Huawei receiver otherwise; both share one listener.
     */
    private fun registerToSmsBroadcastReceiver() {
        val listener = object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onGmsSuccess(intent: Intent?) {
                intent?.let {
                    // The user's consent returns the message text to onActivityResult under
                    // REQ_USER_CONSENT.
                    startActivityForResult(intent, REQ_USER_CONSENT)
                }
            }

            override fun onHmsSuccess(message: String?) {
                val otp = message?.let {
                    // find() takes the first four consecutive digits, so "code 12345" yields
                    // "1234"; with no such run the result is an empty string and no field changes.
                    val matcher = Pattern.compile("(\\d{4})").matcher(it)
                    return@let if (matcher.find()) matcher.group(0)
                    else ""
                }
                setConfirmCode(otp)
            }

            override fun onFailure() {

            }

        }
        val intentFilter = IntentFilter()
        val fragmentActivity = activity
        var broadcastPermission: String? = null
        smsBroadcastReceiver = if (fragmentActivity != null && isGooglePlayServicesAvailable(fragmentActivity)) {
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
            // Only broadcasters that hold the SMS Retriever send permission can deliver to the
            // Google receiver; on the Huawei path broadcastPermission stays null.
            broadcastPermission = SmsRetriever.SEND_PERMISSION
            GmsSmsBroadcastReceiver().apply {
                setSmsBroadcastReceiverListener(listener)
            }
        } else {
            intentFilter.addAction("com.huawei.hms.auth.api.phone.SMS_RETRIEVED")
            HmsSmsBroadcastReceiver().apply {
                setSmsBroadcastReceiverListener(listener)
            }
        }
        // A null scheduler means onReceive runs on the main thread.
        activity?.registerReceiver(smsBroadcastReceiver, intentFilter, broadcastPermission, null)
    }

    /**
     * Walks the fields in order and stops at the first one that does not hold exactly one
     * character: that field gets focus and send stays disabled. For example, with "7" in the first
     * field and the second empty, focus moves to edtCode2. Only when all four are filled is the
     * keyboard hidden and send enabled.
     */
    private fun requestFocus() {
        var editText = edtCode1
        if (editText.text.toString().length != 1) {
            editText.requestFocus()
            tvbSend.enable(false)
            return
        } else editText.clearFocus()
        editText = edtCode2
        if (editText.text.toString().length != 1) {
            editText.requestFocus()
            tvbSend.enable(false)
            return
        } else editText.clearFocus()
        editText = edtCode3
        if (editText.text.toString().length != 1) {
            editText.requestFocus()
            tvbSend.enable(false)
            return
        } else editText.clearFocus()
        editText = edtCode4
        if (editText.text.toString().length != 1) {
            editText.requestFocus()
            tvbSend.enable(false)
            return
        } else editText.clearFocus()
        softKeyboardShowed(edtCode4, false)
        tvbSend.enable(true)
    }

    open fun fetchConfirmationData() {}

    /**
     * Starting SMS User Consent to read incoming sms
     * */
    fun startSmsUserConsent() {

        activity?.let { activity ->
            if (isGooglePlayServicesAvailable(activity)) {
                //start SMS User Consent API
                SmsRetriever.getClient(activity).startSmsUserConsent("")
                    .addOnSuccessListener {

                    }
                    .addOnFailureListener {

                    }
            } else {
                // Huawei counterpart of the consent request; the message reaches the HMS receiver
                // and then onHmsSuccess.
                ReadSmsManager.startConsent(activity, null)
                    .addOnCompleteListener {
                        if (it.isSuccessful) {

                        } else {

                        }
                    }

            }
        }
    }

    /**
     * Clearing the all text inputs
     * */
    fun clearInputs() {

        // Each clear fires the shared text watcher, so focus returns to the first field and send
        // is disabled.
        arrayOf(
            edtCode1,
            edtCode2,
            edtCode3,
            edtCode4
        ).forEach {
            it.text?.clear()
        }

    }

    /**
     * Used to enable or disable the text inputs
     * */
    fun enableInputs(isEnable: Boolean) {

        arrayOf(
            edtCode1,
            edtCode2,
            edtCode3,
            edtCode4
        ).forEach {
            it.enable(isEnable)
        }

    }

    /**
     * The received confirmation code retrieving from sms
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT) {
            // A cancelled consent or missing data leaves the fields untouched.
            if ((resultCode == Activity.RESULT_OK) && data != null) {
                // Getting the sms text from the Intent
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                val otp = message?.let {
                    val matcher = Pattern.compile("(\\d{4})").matcher(it)
                    return@let if (matcher.find()) matcher.group(0)
                    else ""
                }
                setConfirmCode(otp)
            }
        }
    }

    /**
     * Releases the resources of broadcast receiver and the count down
     * */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelTimer()
        // The listener is detached before unregistering, so a late callback cannot reach this
        // fragment's views.
        smsBroadcastReceiver?.setSmsBroadcastReceiverListener(null)
        activity?.unregisterReceiver(smsBroadcastReceiver)
    }

    /**
     * Detaching from activity, time count down is cancelling
     * */
    override fun onDetach() {
        super.onDetach()
        // Cancelled here as well, so the timer also stops when the fragment detaches without its
        // view being destroyed first.
        cancelTimer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * the sms for confirmation is reading automatically
         * */
        startSmsUserConsent()

        /**
         * Setting sms broadcast receiver to receive sms and retrieve confirmation code
         * */
        registerToSmsBroadcastReceiver()

        /**
         * The click event for re-sending the confirmation code
         * */
        tvbSendAgain.setOnClickListener {
            // Resets the screen for a new code before fetchConfirmationData reloads the data.
            edtCode1.requestFocus()
            softKeyboardShowed(edtCode1, true)
            tvbSend.enable(false)
            enableInputs(true)
            clearInputs()
            /**
             * Re-fetching the confirmation screen data
             * */
            fetchConfirmationData()
        }

        /**
         * The click event for sending the confirmation code
         * */
        tvbSend.enable(false)
        tvbSend.setOnClickListener {
            /** Getting Confirmation Code From User **/
            val code = "${edtCode1.text}${edtCode2.text}${edtCode3.text}${edtCode4.text}"
            // The fields are joined in order, so 1, 2, 3, 4 becomes "1234" and then the integer
            // 1234.
            sendConfirmationCode(CodeConfirmRequest(code.toInt()))
            // Clearing fires the watchers, which refocus the first field and disable send again.
            clearInputs()
        }

        /**
         * Edittexts of the confirmation codes is requesting the focus when the screen is launched
         * */
        edtCode1.requestFocus()
        softKeyboardShowed(edtCode1, true)

        showPhoneNumber()

        setTextWatcher()

    }

    fun setConfirmCode(otp: String?) {
        otp?.let {
            val editTexts = arrayOf(
                edtCode1,
                edtCode2,
                edtCode3,
                edtCode4
            )
            // Each character goes into the field with the same index, and characters past the
            // fourth are ignored. Each setText fires the watcher, so send becomes enabled once the
            // fourth field is filled.
            for (i in 0 until it.length) {
                val code = it[i]
                if (editTexts.size > i) {
                    editTexts[i].setText("$code")
                }
            }
        }
    }

    fun setTextWatcher() {
        // Only afterTextChanged acts, and this single instance is shared by all four fields.
        val afterTextChanged = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                requestFocus()
            }
        }
        arrayOf(
            edtCode1,
            edtCode2,
            edtCode3,
            edtCode4
        ).forEach {
            it.addTextChangedListener(afterTextChanged)
        }
    }

    /**
     * Starts the count down for the confirmation code, remaining time is given in seconds
     * */
    fun setTimer(remainingInitialTime: Long) {

        // Any earlier countdown is stopped first, so only one timer ever updates the views.
        cancelTimer()
        isTimerRunning = true
        // Converts seconds to milliseconds with a one-second tick; for example, 90 runs for 90000
        // ms.
        timer = object : CountDownTimer(remainingInitialTime * 1000, 1000) {
            override fun onFinish() {
                // On expiry the inputs and send are locked until a resend from the dialog
                // re-enables them.
                if (isTimerRunning) {
                    tvbSend.enable(false)
                    enableInputs(false)
                    showTimeOutDialog()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (isTimerRunning) {
                    // Integer division turns milliseconds into whole seconds, so 59400 shows as
                    // 59.
                    showRemainingTime(millisUntilFinished.div(1000))
                }
            }

        }

        timer?.start()

    }

    /**
     * Shows the user's phone number in masked form
     * */
    fun showPhoneNumber() {

        val userName = AuthenticationManager.getInstance().session.userName

        if(!Validate.isNullOrEmpty(userName)) {
            var maskedPhone = "5** *** ** **"
            try {
                // For a ten-character value, characters 0–2 and 8–9 are kept around four
                // asterisks: "abcdefghij" becomes "abc****ij". A shorter value makes substring
                // throw, and the fixed mask above is shown instead.
                maskedPhone = userName.substring(0, 3) + "****" + userName.substring(8, 10)
            }catch (e: Exception){
            }
            tvPhone.text = resources.getString(com.sysabex.resourcemodule.R.string.phone) + maskedPhone
        }
    }

    /**
     * This method used to show remaining time in format of 00:00
     * */
    fun showRemainingTime(remainingTime: Long) {

        /**
         * Showing the remaining time
         * */
        tvTimer.text = String.format(
            "%02d:%02d",
            remainingTime % 3600 / 60, remainingTime % 60
        )

    }

    /**
     * Open so subclasses can replace the expiry dialog; it returns early when the fragment has no
     * context.
     */
    open fun showTimeOutDialog() {
        if (context == null) return
        context?.let {
            val dialog = Dialog(it)
            dialog.setContentView(R.layout.dialog_confirmation_resend)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val tvbSendDialog = dialog.findViewById<TextView>(R.id.tvbSendDialog)
            val tvMessage = dialog.findViewById<TextView>(R.id.tvMessage)
            val imgbClose = dialog.findViewById<ImageView>(R.id.imgbClose)

            imgbClose.setOnClickListener {
                dialog.dismiss()
            }

            // The expiry text comes from the latest confirmationResponse the subclass has stored.
            tvMessage.text = confirmationResponse?.expiredDisplayMessage

            tvbSendDialog.apply {

                setOnClickListener {

                    dialog.dismiss()

                    // Repeats the resend button's reset steps and also restarts SMS consent,
                    // because the earlier consent request may have been used up.
                    fetchConfirmationData()

                    startSmsUserConsent()

                    clearInputs()

                    tvbSend.enable(false)
                    enableInputs(true)

                    edtCode1.requestFocus()
                    softKeyboardShowed(edtCode1, true)

                }

            }

            dialog.show()
        }
    }

}
