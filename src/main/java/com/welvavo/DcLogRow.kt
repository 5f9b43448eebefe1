package com.welvavo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * Equality compares level, tag and message together.
 */
internal data class DcLogRow(
    val level: DcLogLevel,
    val tag: String,
    val message: String
)

/** One row per field of each section of a stored session; failures and errors are flagged. */
internal fun parseDcImportSessions(file: File): List<List<DcLogRow>> {
    val type = object : TypeToken<List<Map<String, Map<String, Any?>>>>() {}.type
    val sessions = runCatching { Gson().fromJson<List<Map<String, Map<String, Any?>>>>(file.readText(), type) }.getOrNull() ?: return emptyList()
    return sessions.map { session ->
        session.flatMap { (section, fields) ->
            fields.orEmpty().map { (key, value) ->
                val level = when {
                    key == "error" && value != null -> DcLogLevel.ERROR
                    (key == "success" && value == false) || (key == "aborted" && value == true) -> DcLogLevel.WARN
                    value is List<*> -> DcLogLevel.DEBUG
                    else -> DcLogLevel.INFO
                }
                DcLogRow(level, section, "$key: $value")
            }
        }
    }
}
