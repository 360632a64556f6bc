// Stand-in for Google Play services' Task, which these machines don't have: a task that has already succeeded.
package com.google.android.gms.tasks

class Task<T>(private val result: T) {

    /**
     * Called at once, unlike Play services.
     */
    fun addOnSuccessListener(listener: (T) -> Unit) = apply { listener(result) }

    fun addOnFailureListener(listener: (Exception) -> Unit) = this
}
