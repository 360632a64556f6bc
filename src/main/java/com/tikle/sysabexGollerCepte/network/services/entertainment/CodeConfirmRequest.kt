/*
 * Carries the entered confirmation code, as an Int, to confirmCode.
 */
package com.tikle.sysabexGollerCepte.network.services.entertainment

data class CodeConfirmRequest(val code: Int)
