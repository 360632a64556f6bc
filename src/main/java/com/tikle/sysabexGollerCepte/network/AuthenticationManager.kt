/*
 * Holds a single process-wide session whose user name is read and written directly and kept until
 * it is changed.
 */
package com.tikle.sysabexGollerCepte.network

class AuthenticationManager private constructor() {

    class Session {
        /** The signed-in user's phone number, empty until sign-in */
        var userName = ""
    }

    val session = Session()

    companion object {
        private val instance = AuthenticationManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
