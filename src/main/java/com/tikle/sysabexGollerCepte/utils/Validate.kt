/*
 * Returns true for null or zero-length text; spaces count as content.
 */
package com.tikle.sysabexGollerCepte.utils

object Validate {

    fun isNullOrEmpty(text: String?) = text.isNullOrEmpty()
}
