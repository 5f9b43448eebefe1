package com.welvavo

import com.google.android.gms.tasks.OnFailureListener
import kotlin.Result
import kotlinx.coroutines.CancellableContinuation
import android.location.Location

/** Resumes [cont] with the failure of the location request. */
internal class ResumeWithLocationFailure(
    private val cont: CancellableContinuation<Location?>
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        // The suspended caller rethrows this exception at the point where it waits.
        cont.resumeWith(Result.failure(exception = exception))
    }
}
