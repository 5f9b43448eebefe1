package com.welvavo

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

private suspend fun <T> Task<T>.await(): T {
    return suspendCancellableCoroutine<T> { cont ->
        addOnSuccessListener { cont.resume(it) }
        addOnFailureListener { cont.resumeWithException(it) }
        // A cancelled Task cancels the suspended coroutine rather than leaving it waiting forever.
        addOnCanceledListener { cont.cancel() }
    }
}
