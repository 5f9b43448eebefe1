package com.welvavo

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * SyncPushJson
 *
 * JSON encoder for [PushRequest] payloads.
 *
 * The singleton types (diverProfile, dssgSettings, riskFactorSettings) must never be
 * sent as a non-object value. Any such value is removed so the key is absent from the
 * output instead of being sent as null or a scalar.
 *
 * What this encoder does:
 *   1. Serializes [PushRequest] via a Gson that serializes nulls, then
 *   2. For each of the three singleton fields, if the encoded value is present but is
 *      not a JSON object, strips the key from the tree.
 *   3. Writes the result with the same Gson instance.
 *
 * Usage:
 *   val body = SyncPushJson.toRequestBody(pushRequest)
 */
object SyncPushJson {

    private val gson: Gson = GsonBuilder()
        // Null fields are written as JSON null; sanitizeSingletons removes them for singletons.
        .serializeNulls()
        .create()

    /** The three singleton sync entities whose wire presence matters. */
    private val singletonKeys = listOf("diverProfile", "dssgSettings", "riskFactorSettings")

    /**
     * One-shot warning guard: the null-singleton warning is logged only once per process.
     */
    @Volatile private var warnedAboutNullSingletons = false

    fun encode(pushRequest: PushRequest, logTag: String? = null): String {
        val tree = gson.toJsonTree(pushRequest)
        // A non-object tree falls back to an empty object, so the output is then "{}".
        val obj = tree as? JsonObject ?: JsonObject()

        // Sanitize: ensure singleton keys are absent when null / not an object.
        sanitizeSingletons(
            obj,
            nullsByField = singletonKeys.associateWith {
                // Records which singletons were null on the Kotlin side, so a null strip can be
                // told apart from a non-null value that still encoded as a non-object.
                when (it) {
                    "diverProfile" -> pushRequest.diverProfile == null
                    "dssgSettings" -> pushRequest.dssgSettings == null
                    "riskFactorSettings" -> pushRequest.riskFactorSettings == null
                    else -> false
                }
            },
            logTag = logTag,
        )

        // Other null fields stay in the output as JSON null; only the three singleton keys are
        // removed.
        return gson.toJson(obj)
    }

    fun toRequestBody(
        pushRequest: PushRequest,
        logTag: String? = null,
    ): RequestBody =
        encode(pushRequest, logTag).toRequestBody(jsonMediaType)

    /**
     * Strip singleton keys that are present but whose value is not a JSON object
     * (JsonNull or a scalar), so the key is fully absent from the serialized output.
     */
    private fun sanitizeSingletons(
        json: JsonObject,
        nullsByField: Map<String, Boolean>,
        logTag: String?,
    ) {
        singletonKeys.forEach { key ->
            val node = json.get(key)
            // Absent keys and objects are left as they are; JsonNull, primitives and arrays all
            // fall through and are removed.
            if (node == null || node.isJsonObject) return@forEach
            // Not an object — JsonNull or a scalar. Strip it so the key is absent.
            val wasNullIntent = nullsByField[key] == true
            // The flag is shared by every call and key, so only the first null strip in the
            // process is logged.
            if (logTag != null && !warnedAboutNullSingletons && wasNullIntent) {
                warnedAboutNullSingletons = true
                SyncLogger.w(
                    logTag,
                    "SyncPushJson: stripping null singleton(s) from push payload " +
                        "(will omit key instead of sending null)"
                )
            } else if (logTag != null && !wasNullIntent) {
                // Non-null values that encode as non-objects are logged on every call, once per
                // key.
                SyncLogger.w(logTag, "SyncPushJson: stripping singleton '$key' that isn't an object")
            }
            // Removal happens whether or not logTag is given; logging is the only part that
            // depends on it.
            json.remove(key)
        }
    }

    private val jsonMediaType: MediaType =
        "application/json; charset=utf-8".toMediaType()
}
