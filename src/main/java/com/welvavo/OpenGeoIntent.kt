package com.welvavo

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlin.Unit
import kotlin.jvm.functions.Function0

/** Opens [geoIntentUri] with an ACTION_VIEW intent when it is set. */
internal class OpenGeoIntent(
    private val geoIntentUri: Uri?,
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
        // A null URI does nothing; startActivity throws if no activity handles the intent.
        geoIntentUri?.let { uri: Uri ->
            context.startActivity(Intent("android.intent.action.VIEW", uri))
        }
    }
}
