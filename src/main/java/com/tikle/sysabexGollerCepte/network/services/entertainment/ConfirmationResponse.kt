package com.tikle.sysabexGollerCepte.network.services.entertainment

/** remainingTime: the seconds the sent code stays valid */
data class ConfirmationResponse(val expiredDisplayMessage: String?, val remainingTime: Long)
