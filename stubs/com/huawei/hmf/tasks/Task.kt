// Stand-in for HMS's Task, which is not served here: a task that has already succeeded.
package com.huawei.hmf.tasks

class Task<T> {
    /**
     * Always true, unlike in HMS.
     */
    val isSuccessful = true

    fun addOnCompleteListener(listener: (Task<T>) -> Unit) = apply { listener(this) }
}
