/*
 * Writes AI payload details to the Android debug log under one tag, capped at 4000 characters,
 * while ENABLED is true.
 */
package com.welvavo.ai

import android.util.Log

object AiPayloadInspectorLog {
    private const val TAG = "AiPayload"
    private const val ENABLED = true

    fun log(feature: AiFeature, details: String) {
        if (!ENABLED) {
            return
        }
        Log.d(TAG, "[${feature.name}] ${details.take(4000)}")
    }
}
