// Stand-in for the app's confirmation server, which is not in this project and can't be had here.
// Each request issues a random code for the phone number and sends it as an SMS into inbox, the phone's inbox.
package com.tikle.sysabexGollerCepte.network.services.entertainment

import kotlin.random.Random

object ConfirmationService {
    const val CODE_VALID_SECONDS = 120L
    const val EXPIRED_MESSAGE = "Your code has expired. Ask for a new one."

    @JvmField
    val inbox = mutableListOf<String>()
    private val codes = mutableMapOf<String, Int>()

    fun requestCode(phoneNumber: String): ConfirmationResponse {
        val code = Random.nextInt(1000, 10000)
        codes[phoneNumber] = code
        inbox.add("Your confirmation code is $code")
        return ConfirmationResponse(EXPIRED_MESSAGE, CODE_VALID_SECONDS)
    }

    fun confirmCode(phoneNumber: String, request: CodeConfirmRequest) = codes[phoneNumber] == request.code
}
