package com.welvavo

import android.location.Location
import kotlin.Result
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.CancellableContinuation

/** Resumes [cont] with the received location, which may be null. */
internal class ResumeWithLocation(
    private val cont: CancellableContinuation<Location?>
) : Function1<Location?, Unit> {
    override fun invoke(location: Location?) {
        // A null location is a normal result, not a failure; a cancelled continuation drops it.
        cont.resumeWith(Result.success(value = location))
    }
}
