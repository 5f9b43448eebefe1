/*
 * Lets a Kotlin function act as a Play services task success listener, receiving each result.
 */
package com.welvavo

import com.google.android.gms.tasks.OnSuccessListener

internal class SuccessListenerWrapper(
    private val function: (Any?) -> Unit
) : OnSuccessListener<Any?> {
    override fun onSuccess(o: Any?) = function(o)
}
