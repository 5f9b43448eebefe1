// Stand-in for the Gemini API (generativelanguage.googleapis.com) on 127.0.0.1, no model behind it:
//  GET  /v1beta/models                               -> the models listed in stubs/data/gemini-models.json
//  POST /v1/models/{id}:streamGenerateContent?alt=sse -> SSE "data: {candidates..}" chunks of a reply that
//       reports what the request carried (messages, context sections, the dives of the dive summary)
//  POST /v1/models/{id}:generateContent              -> for a dive-search prompt ("Query:" and "ID:" lines)
//       the ids of the dive lines holding every query word, comma-separated, or NONE
// A missing x-goog-api-key header or an unknown model gives Gemini's error form.
package com.welvavo.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class GeminiStandIn(
    private val modelsFile: File = File(dataDir(), "gemini-models.json"),
    /** Pause after each streamed chunk, as a real reply arrives over time. */
    private val chunkPauseMs: Long = 40,
) : AutoCloseable {
    private val gson = Gson()
    private val executor = java.util.concurrent.Executors.newCachedThreadPool()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.executor = executor
        server.start()
    }

    /** Points the app's fixed Gemini host at this server (see [HostRedirect]). */
    fun routeAppHost(): GeminiStandIn = apply { HostRedirect.route(HOST, baseUrl) }

    override fun close() {
        HostRedirect.unroute(HOST)
        server.stop(0)
        executor.shutdownNow()
    }

    private fun models() = gson.fromJson(modelsFile.readText(), JsonObject::class.java).getAsJsonArray("models")

    private fun handle(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("x-goog-api-key").isNullOrBlank()) {
            return send(ex, 400, error(400, "API key not valid. Please pass a valid API key.", "INVALID_ARGUMENT"))
        }
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && path == "/v1beta/models") {
            return send(ex, 200, gson.toJson(mapOf("models" to models())))
        }
        val call = Regex("^/v1(?:beta)?/models/([^:/]+):(streamGenerateContent|generateContent)$").find(path)
        if (ex.requestMethod != "POST" || call == null) return send(ex, 404, error(404, "Not found: $path", "NOT_FOUND"))
        val (modelId, method) = call.destructured
        if (models().none { it.asJsonObject.get("name").asString == "models/$modelId" }) {
            return send(ex, 404, error(404, "models/$modelId is not found for API version v1", "NOT_FOUND"))
        }
        val contents = gson.fromJson(ex.requestBody.reader().readText(), JsonObject::class.java)
            ?.getAsJsonArray("contents")?.map { it.asJsonObject } ?: emptyList()
        if (contents.isEmpty()) return send(ex, 400, error(400, "* GenerateContentRequest.contents: contents is not specified", "INVALID_ARGUMENT"))
        val texts = contents.map { c -> c.getAsJsonArray("parts")?.joinToString("") { it.asJsonObject.get("text")?.asString ?: "" } ?: "" }
        val reply = if (texts.first().contains("\nQuery: ") && texts.first().contains("\nID:")) searchReply(texts.first())
            else chatReply(contents.map { it.get("role")?.asString ?: "user" }, texts)

        if (method == "generateContent") return send(ex, 200, gson.toJson(candidate(reply)))
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        ex.responseBody.bufferedWriter().use { out ->
            // One event per few words, as the real stream arrives in pieces.
            Regex("(?s)\\S+\\s*").findAll(reply).map { it.value }.chunked(4).forEach { words ->
                out.write("data: ${gson.toJson(candidate(words.joinToString("")))}\r\n\r\n")
                out.flush()
                Thread.sleep(chunkPauseMs)
            }
        }
    }

    /**
     * Dive lines of the prompt ("ID:x Date:.. Site:..") holding every query word; words found on no
     * dive line ("which", "mention", ...) are taken as phrasing and left out.
     */
    private fun searchReply(prompt: String): String {
        val lines = prompt.lineSequence().filter { it.startsWith("ID:") }
            .associate { it.removePrefix("ID:").substringBefore(' ') to it.substringAfter(' ').lowercase() }
        val words = prompt.lineSequence().first { it.startsWith("Query: ") }.removePrefix("Query: ")
            .lowercase().split(Regex("[^\\p{L}\\p{N}.]+"))
            .filter { w -> w.length > 1 && lines.values.any { it.contains(w) } }
        val ids = lines.filter { (_, text) -> words.isNotEmpty() && words.all { text.contains(it) } }.keys
        return if (ids.isEmpty()) "NONE" else ids.joinToString(", ")
    }

    /** Tells back what the chat request held: history size, context sections, the dives of the summary, the question. */
    private fun chatReply(roles: List<String>, texts: List<String>): String {
        val first = texts.first()
        val sections = Regex("(?m)^--- (?!End )(.+?) ---$").findAll(first).map { it.groupValues[1] }.toList()
        val summary = first.substringAfter("--- Dive Summary", "").substringBefore("--- End Dive Summary ---")
        val dives = summary.lineSequence().drop(1).filter { it.startsWith("Dive#") }.toList()
        val question = texts.last().substringAfterLast("\n\n").trim()
        return buildString {
            append("Received ${texts.size} message(s) (${roles.count { it == "model" }} from the model). ")
            append("Context sections: ${sections.ifEmpty { listOf("none") }.joinToString(", ")}. ")
            append("Dives in context: ${dives.size}")
            if (dives.isNotEmpty()) append(" — ").append(dives.joinToString("; "))
            append(". You asked: $question")
        }
    }

    private fun candidate(text: String) = mapOf(
        "candidates" to listOf(mapOf("content" to mapOf("role" to "model", "parts" to listOf(mapOf("text" to text))))),
    )

    private fun error(code: Int, message: String, status: String) =
        gson.toJson(mapOf("error" to mapOf("code" to code, "message" to message, "status" to status)))

    private fun send(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val HOST = "generativelanguage.googleapis.com"

        /** stubs/data, found from the working directory (the project root or app/). */
        fun dataDir(): File = listOf(File("stubs/data"), File("../stubs/data")).firstOrNull { it.isDirectory } ?: File("stubs/data")
    }
}
