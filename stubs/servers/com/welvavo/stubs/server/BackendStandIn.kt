// Stand-in for the app's sync backend (SyncApiService and the OkHttp callers of DiveSiteService): an HTTPS
// server on 127.0.0.1 (free port) with a self-signed certificate made by the JDK's keytool, which [trustStandInCert]
// makes the JVM trust. In memory: users (PBKDF2 hashes, email verification), access tokens (15 min) and refresh
// tokens (30 days, rotated), and per user one store of synced records with a rising sync version and a stable
// sync reset token. Push accepts records newer than the stored ones and returns their versions; pull returns
// what changed since a version (deleted dives as tombstones); photo and certification files are kept as bytes.
// Public dive sites come from stubs/data/backend-divesites.json. Verification mails are not sent: the link
// (GET /api/auth/verify-email?token=..) is printed, and [verifyEmail] follows it.
package com.welvavo.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class BackendStandIn(private val sitesFile: File = File(GeminiStandIn.dataDir(), "backend-divesites.json")) : AutoCloseable {
    /** The server's clock; tests move it on to let tokens expire. */
    @Volatile var now: () -> Long = System::currentTimeMillis
    private val gson = Gson()
    private val random = SecureRandom()
    private val users = mutableMapOf<String, Account>()
    private val accessTokens = mutableMapOf<String, Pair<String, Long>>()
    private val refreshTokens = mutableMapOf<String, Pair<String, Long>>()
    private val verifyTokens = mutableMapOf<String, String>()
    private val failedLogins = mutableMapOf<String, Int>()
    private val communitySites = mutableListOf<JsonObject>()
    private val executor = java.util.concurrent.Executors.newCachedThreadPool()
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "https://127.0.0.1:${server.address.port}"

    private class Account(val id: String, val email: String, var hash: String, val displayName: String, var verified: Boolean = false) {
        val resetToken = UUID.randomUUID().toString()
        var version = 0L
        val lists = mutableMapOf<String, MutableMap<String, JsonObject>>()
        val singletons = mutableMapOf<String, JsonObject>()
        val files = mutableMapOf<String, ByteArray>()
    }

    private class Reply(val code: Int, val body: Any? = null, val bytes: ByteArray? = null, val type: String = "application/json")

    init {
        server.httpsConfigurator = HttpsConfigurator(trustStandInCert())
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.executor = executor
        server.start()
        JsonParser.parseString(sitesFile.readText()).asJsonArray.forEach { communitySites += it.asJsonObject }
    }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** Follows the verification link that was "mailed" to [email]; false when none was sent. */
    fun verifyEmail(email: String): Boolean {
        val token = synchronized(this) { verifyTokens.entries.firstOrNull { it.value == email.lowercase() }?.key } ?: return false
        return dispatch("GET", "/api/auth/verify-email", mapOf("token" to token), ByteArray(0), null, null).code == 200
    }

    private fun handle(ex: HttpExchange) {
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val reply = try {
            dispatch(ex.requestMethod, ex.requestURI.path, query, ex.requestBody.readBytes(),
                ex.requestHeaders.getFirst("Authorization"), ex.requestHeaders.getFirst("Content-Type"))
        } catch (e: Exception) {
            Reply(400, error("Bad request: ${e.message}", "BAD_REQUEST"))
        }
        val bytes = reply.bytes ?: reply.body?.let { gson.toJson(it).toByteArray() } ?: ByteArray(0)
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun dispatch(method: String, path: String, q: Map<String, String>, raw: ByteArray, auth: String?, type: String?): Reply {
        val body by lazy { JsonParser.parseString(raw.decodeToString().ifBlank { "{}" }).asJsonObject }
        val route = "$method ${path.trimEnd('/')}"
        when (route) {
            "POST /api/auth/register" -> return register(body)
            "POST /api/auth/login" -> return login(body)
            "POST /api/auth/refresh" -> return refresh(body.str("refreshToken"))
            "POST /api/auth/logout" -> { refreshTokens.remove(body.str("refreshToken")); return Reply(204) }
            "POST /api/auth/resend-verification" -> {
                users[body.str("email")?.trim()?.lowercase()]?.takeIf { !it.verified }?.let { sendVerification(it) }
                return Reply(204)
            }
            "GET /api/auth/verify-email" -> {
                val account = users[verifyTokens.remove(q["token"])] ?: return Reply(404, error("Unknown or used link", "NOT_FOUND"))
                account.verified = true
                return Reply(200, mapOf("emailVerified" to true))
            }
            "GET /api/divesites/suggestions" -> return Reply(200, matchingSites(q["q"].orEmpty())
                .map { mapOf("lat" to it.num("latitude"), "lng" to it.num("longitude"), "displayName" to "${it.str("name")}, ${it.str("country")}") })
        }
        if (route == "GET /api/divesites") return divesites(q)
        val user = bearerUser(auth) ?: return Reply(401, error("Missing, unknown or expired access token", "UNAUTHORIZED"))
        val parts = path.trim('/').split('/')
        return when {
            route == "GET /api/auth/me" -> Reply(200, userJson(user))
            route == "POST /api/auth/change-password" -> when {
                !checkPassword(body.str("currentPassword").orEmpty(), user.hash) -> Reply(401, error("Current password is incorrect", "INVALID_CREDENTIALS"))
                !strong(body.str("newPassword")) -> Reply(400, error("Password must be at least 8 characters", "WEAK_PASSWORD"))
                else -> {
                    user.hash = hash(body.str("newPassword")!!)
                    Reply(204)
                }
            }
            route == "DELETE /api/profile/me" -> {
                users.remove(user.email)
                accessTokens.entries.removeIf { it.value.first == user.id }
                refreshTokens.entries.removeIf { it.value.first == user.id }
                Reply(204)
            }
            route == "GET /api/sync/handshake" ->
                Reply(200, mapOf("schemaVersion" to SCHEMA, "currentSyncVersion" to user.version, "syncResetToken" to user.resetToken))
            route == "POST /api/sync/push" -> push(user, body)
            route == "GET /api/sync/pull" -> pull(user, q["since"]?.toLongOrNull() ?: 0L, q["entities"]?.split(',')?.toSet())
            method == "POST" && parts.size == 4 && parts[1] == "user-divesites" && parts[3] == "share" -> shareSite(user, parts[2])
            method == "POST" && parts.size == 4 && parts[1] == "dives" && parts[3] == "restore" -> restoreDive(user, parts[2])
            route == "POST /api/photos/upload" -> upload(user, "photos", q["photoId"], "diveId", q["diveId"], raw, type)
            route == "POST /api/certifications/files/upload" ->
                upload(user, "certificationFiles", q["fileId"], "certificationId", q["certificationId"], raw, type)
            parts.size >= 3 && parts[1] == "photos" -> fileCall(user, "photos", method, parts[2], parts.getOrNull(3))
            parts.size >= 4 && parts[1] == "certifications" && parts[2] == "files" -> fileCall(user, "certificationFiles", method, parts[3], parts.getOrNull(4))
            parts.getOrNull(1) == "certifications" -> certifications(user, method, parts.getOrNull(2), q, body)
            else -> Reply(404, error("No route $route", "NOT_FOUND"))
        }
    }

    // ── Accounts and tokens ──

    private fun register(body: JsonObject): Reply {
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        val name = body.str("displayName")?.trim().orEmpty()
        if (!email.contains('@') || name.isEmpty()) return Reply(400, error("Email and display name are required", "VALIDATION",
            listOf(mapOf("path" to if (name.isEmpty()) "displayName" else "email", "message" to "Required"))))
        if (!strong(body.str("password"))) return Reply(400, error("Password must be at least 8 characters", "WEAK_PASSWORD"))
        if (email in users) return Reply(409, error("An account with this email already exists", "EMAIL_EXISTS"))
        val account = Account(UUID.randomUUID().toString(), email, hash(body.str("password")!!), name)
        users[email] = account
        sendVerification(account)
        return Reply(201, mapOf("id" to account.id, "email" to email, "displayName" to name))
    }

    private fun login(body: JsonObject): Reply {
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        if ((failedLogins[email] ?: 0) >= MAX_FAILED_LOGINS) return Reply(429, error("Too many attempts", "RATE_LIMITED"))
        val account = users[email]
        if (account == null || !checkPassword(body.str("password").orEmpty(), account.hash)) {
            failedLogins[email] = (failedLogins[email] ?: 0) + 1
            return Reply(401, error("Invalid email or password", "INVALID_CREDENTIALS"))
        }
        failedLogins.remove(email)
        if (!account.verified) return Reply(403, error("Verify your email address first", "EMAIL_NOT_VERIFIED"))
        return Reply(200, tokensFor(account) + ("user" to userJson(account)))
    }

    private fun refresh(token: String?): Reply {
        val (userId, expires) = refreshTokens.remove(token) ?: return Reply(401, error("Unknown refresh token", "UNAUTHORIZED"))
        val account = users.values.firstOrNull { it.id == userId }
        if (expires < now() || account == null) return Reply(401, error("Refresh token expired", "UNAUTHORIZED"))
        return Reply(200, tokensFor(account))
    }

    private fun tokensFor(account: Account): Map<String, Any> {
        val access = newToken()
        val refresh = newToken()
        accessTokens[access] = account.id to now() + ACCESS_TTL_MS
        refreshTokens[refresh] = account.id to now() + REFRESH_TTL_MS
        return mapOf("accessToken" to access, "refreshToken" to refresh)
    }

    private fun bearerUser(auth: String?): Account? {
        val (userId, expires) = accessTokens[auth?.removePrefix("Bearer ")?.trim()] ?: return null
        if (expires < now()) return null
        return users.values.firstOrNull { it.id == userId }
    }

    private fun sendVerification(account: Account) {
        verifyTokens.entries.removeIf { it.value == account.email }
        val token = newToken()
        verifyTokens[token] = account.email
        println("[backend stand-in] verification link for ${account.email}: $baseUrl/api/auth/verify-email?token=$token")
    }

    private fun userJson(a: Account) = mapOf("id" to a.id, "email" to a.email, "displayName" to a.displayName, "avatarUrl" to null, "emailVerified" to a.verified)

    private fun strong(password: String?) = password != null && password.length >= 8

    private fun hash(password: String): String {
        val salt = ByteArray(16).also { random.nextBytes(it) }
        return "pbkdf2$" + b64(salt) + "$" + b64(pbkdf2(password, salt))
    }

    private fun checkPassword(password: String, stored: String): Boolean {
        val (_, salt, key) = stored.split('$')
        return MessageDigest.isEqual(pbkdf2(password, Base64.getUrlDecoder().decode(salt)), Base64.getUrlDecoder().decode(key))
    }

    private fun pbkdf2(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 20_000, 256)).encoded

    private fun newToken() = b64(ByteArray(24).also { random.nextBytes(it) })
    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    // ── Sync ──

    private fun push(user: Account, body: JsonObject): Reply {
        val results = JsonObject()
        for (list in LISTS) {
            val records = body.get(list)?.takeIf { it.isJsonArray }?.asJsonArray ?: continue
            if (records.size() == 0) continue
            val accepted = JsonArray()
            val acceptedRecords = JsonArray()
            val rejected = JsonArray()
            val stored = user.lists.getOrPut(list) { mutableMapOf() }
            records.forEach { element ->
                val record = element.asJsonObject
                val id = record.str("id")
                val old = id?.let { stored[it] }
                val reason = when {
                    id.isNullOrBlank() -> "Record has no id"
                    old != null && (record.str("updatedAt") ?: "") < (old.str("updatedAt") ?: "") -> "Server holds a newer version"
                    else -> null
                }
                if (reason != null) {
                    rejected.add(gson.toJsonTree(mapOf("id" to id.orEmpty(), "serverUpdatedAt" to (old?.str("updatedAt") ?: iso()),
                        "serverSyncVersion" to old?.get("syncVersion")?.asLong, "deletionKind" to old?.str("deletionKind"), "reason" to reason)))
                    return@forEach
                }
                if (record.str("updatedAt").isNullOrBlank()) record.addProperty("updatedAt", iso())
                record.addProperty("syncVersion", ++user.version)
                stored[id!!] = record
                accepted.add(id)
                acceptedRecords.add(gson.toJsonTree(mapOf("id" to id, "serverUpdatedAt" to record.str("updatedAt"), "serverSyncVersion" to user.version)))
            }
            results.add(list, JsonObject().apply { add("accepted", accepted); add("acceptedRecords", acceptedRecords); add("rejected", rejected) })
        }
        for (name in SINGLETONS) {
            val record = body.get(name)?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            val old = user.singletons[name]
            if (old != null && (record.str("updatedAt") ?: "") < (old.str("updatedAt") ?: "")) {
                results.add(name, gson.toJsonTree(mapOf("accepted" to false, "reason" to "Server holds a newer version",
                    "serverUpdatedAt" to old.str("updatedAt"), "serverSyncVersion" to old.get("syncVersion").asLong)))
                continue
            }
            record.addProperty("syncVersion", ++user.version)
            if (record.str("updatedAt").isNullOrBlank()) record.addProperty("updatedAt", iso())
            user.singletons[name] = record
            results.add(name, gson.toJsonTree(mapOf("accepted" to true, "serverUpdatedAt" to record.str("updatedAt"), "serverSyncVersion" to user.version)))
        }
        return Reply(200, JsonObject().apply { addProperty("schemaVersion", SCHEMA); add("results", results) })
    }

    private fun pull(user: Account, since: Long, entities: Set<String>?): Reply {
        val out = JsonObject()
        out.addProperty("schemaVersion", SCHEMA)
        out.addProperty("currentSyncVersion", user.version)
        out.addProperty("syncResetToken", user.resetToken)
        fun wanted(name: String) = entities == null || name in entities
        for (list in LISTS + FILE_LISTS) {
            if (!wanted(list)) continue
            val changed = user.lists[list].orEmpty().values.filter { it.get("syncVersion").asLong > since }.sortedBy { it.get("syncVersion").asLong }
            val (gone, live) = changed.partition { list == "dives" && it.isDeleted() }
            out.add(list, gson.toJsonTree(live))
            if (list == "dives") out.add("diveTombstones", gson.toJsonTree(gone.map {
                mapOf("diveId" to it.str("id"), "externalId" to it.str("externalId"), "deletedAt" to (it.str("deletedAt") ?: it.str("updatedAt")),
                    "syncVersion" to it.get("syncVersion").asLong, "reason" to it.str("deletionKind"))
            }))
        }
        for (name in SINGLETONS) user.singletons[name]?.takeIf { wanted(name) && it.get("syncVersion").asLong > since }?.let { out.add(name, it) }
        return Reply(200, out)
    }

    private fun restoreDive(user: Account, id: String): Reply {
        val dive = user.lists["dives"]?.get(id) ?: return Reply(404, error("No such dive", "NOT_FOUND"))
        listOf("deletedAt", "deletionKind").forEach { dive.add(it, null) }
        dive.addProperty("isDeleted", false)
        dive.addProperty("updatedAt", iso())
        dive.addProperty("syncVersion", ++user.version)
        return Reply(200, dive)
    }

    // ── Files ──

    private fun upload(user: Account, list: String, fileId: String?, ownerKey: String, ownerId: String?, raw: ByteArray, type: String?): Reply {
        if (ownerId.isNullOrBlank()) return Reply(400, error("$ownerKey is required", "VALIDATION"))
        val boundary = type?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
            ?: return Reply(400, error("Multipart body expected", "VALIDATION"))
        val text = String(raw, Charsets.ISO_8859_1)
        val start = text.indexOf("--$boundary")
        val headerEnd = text.indexOf("\r\n\r\n", start)
        val end = text.indexOf("\r\n--$boundary", headerEnd)
        if (start < 0 || headerEnd < 0 || end < 0) return Reply(400, error("No file part", "VALIDATION"))
        val headers = text.substring(start, headerEnd)
        val bytes = raw.copyOfRange(headerEnd + 4, end)
        val id = fileId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        user.files[id] = bytes
        val meta = JsonObject().apply {
            addProperty("id", id)
            addProperty(ownerKey, ownerId)
            addProperty("storagePath", "${user.id}/$list/$id")
            addProperty("originalFilename", Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1))
            addProperty("mimeType", Regex("(?i)content-type:\\s*(\\S+)").find(headers)?.groupValues?.get(1) ?: "application/octet-stream")
            addProperty("sizeBytes", bytes.size)
            addProperty("isDeleted", false)
            addProperty("syncVersion", ++user.version)
            addProperty("updatedAt", iso())
        }
        user.lists.getOrPut(list) { mutableMapOf() }[id] = meta
        return Reply(201, meta)
    }

    private fun fileCall(user: Account, list: String, method: String, id: String, tail: String?): Reply {
        val meta = user.lists[list]?.get(id)?.takeIf { !it.isDeleted() } ?: return Reply(404, error("No such file", "NOT_FOUND"))
        return when {
            method == "GET" && tail == "download" -> Reply(200, bytes = user.files[id], type = meta.str("mimeType") ?: "application/octet-stream")
            method == "DELETE" && tail == null -> {
                user.files.remove(id)
                meta.addProperty("isDeleted", true)
                meta.addProperty("updatedAt", iso())
                meta.addProperty("syncVersion", ++user.version)
                Reply(204)
            }
            else -> Reply(405, error("Method not allowed", "METHOD"))
        }
    }

    // ── Certifications (the REST view of the synced "certifications" list) ──

    private fun certifications(user: Account, method: String, id: String?, q: Map<String, String>, body: JsonObject): Reply {
        val store = user.lists.getOrPut("certifications") { mutableMapOf() }
        fun withFiles(c: JsonObject) = c.deepCopy().apply {
            add("files", gson.toJsonTree(user.lists["certificationFiles"].orEmpty().values
                .filter { it.str("certificationId") == c.str("id") && !it.isDeleted() }.sortedBy { it.get("sortOrder")?.asInt ?: 0 }))
        }
        fun save(record: JsonObject, code: Int): Reply {
            record.remove("files")
            record.addProperty("updatedAt", iso())
            record.addProperty("syncVersion", ++user.version)
            store[record.str("id")!!] = record
            return Reply(code, withFiles(record))
        }
        if (id == null) return when (method) {
            "GET" -> {
                val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                val size = q["pageSize"]?.toIntOrNull()?.coerceIn(1, 200) ?: 50
                val all = store.values.filter { !it.isDeleted() && (q["documentType"] == null || it.str("documentType") == q["documentType"]) }
                    .sortedBy { it.str("createdAt") ?: "" }
                Reply(200, mapOf("data" to all.drop((page - 1) * size).take(size).map(::withFiles),
                    "pagination" to mapOf("page" to page, "pageSize" to size, "total" to all.size, "totalPages" to (all.size + size - 1) / size)))
            }
            "POST" -> {
                if (body.str("id").isNullOrBlank()) body.addProperty("id", UUID.randomUUID().toString())
                if (body.str("createdAt").isNullOrBlank()) body.addProperty("createdAt", iso())
                if (body.str("id") in store) Reply(409, error("Certification exists", "CONFLICT")) else save(body, 201)
            }
            else -> Reply(405, error("Method not allowed", "METHOD"))
        }
        val stored = store[id]?.takeIf { !it.isDeleted() } ?: return Reply(404, error("No such certification", "NOT_FOUND"))
        return when (method) {
            "GET" -> Reply(200, withFiles(stored))
            "PUT" -> save(body.apply { addProperty("id", id); addProperty("createdAt", stored.str("createdAt")) }, 200)
            "DELETE" -> { save(stored.apply { addProperty("isDeleted", true); addProperty("deletedAt", iso()) }, 200); Reply(204) }
            else -> Reply(405, error("Method not allowed", "METHOD"))
        }
    }

    // ── Dive sites ──

    private fun matchingSites(search: String): List<JsonObject> {
        val words = search.lowercase().split(' ').filter { it.isNotBlank() }
        return communitySites.filter { s -> words.all { w -> "${s.str("name")} ${s.str("country")}".lowercase().contains(w) } }
    }

    private fun distanceKm(site: JsonObject, lat: Double, lng: Double): Double {
        val dLat = Math.toRadians(site.num("latitude") - lat)
        val dLng = Math.toRadians(site.num("longitude") - lng)
        val a = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(site.num("latitude"))) * Math.sin(dLng / 2).let { it * it }
        return 6371.0 * 2 * Math.asin(Math.sqrt(a))
    }

    private fun divesites(q: Map<String, String>): Reply {
        val lat = q["lat"]?.toDoubleOrNull()
        val lng = q["lng"]?.toDoubleOrNull()
        val radiusKm = q["radius"]?.toDoubleOrNull()?.div(1000) ?: q["radiusKm"]?.toDoubleOrNull()
        var sites = matchingSites(q["search"].orEmpty())
        if (lat != null && lng != null) {
            sites = sites.sortedBy { distanceKm(it, lat, lng) }
            if (radiusKm != null) sites = sites.filter { distanceKm(it, lat, lng) <= radiusKm }
        }
        // The discovery caller (radius in metres) reads a plain array of {name, lat, lng}.
        if (q["radius"] != null) return Reply(200, sites.map { mapOf("name" to it.str("name"), "lat" to it.num("latitude"), "lng" to it.num("longitude")) })
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = q["pageSize"]?.toIntOrNull()?.coerceIn(1, 100) ?: 8
        return Reply(200, mapOf("data" to sites.drop((page - 1) * size).take(size),
            "pagination" to mapOf("page" to page, "pageSize" to size, "total" to sites.size, "totalPages" to (sites.size + size - 1) / size)))
    }

    private fun shareSite(user: Account, id: String): Reply {
        val site = user.lists["diveSites"]?.get(id)?.takeIf { !it.isDeleted() } ?: return Reply(404, error("No such dive site", "NOT_FOUND"))
        val communityId = site.str("communitySiteId") ?: UUID.randomUUID().toString().also { newId ->
            communitySites += JsonObject().apply {
                addProperty("id", newId); addProperty("name", site.str("name")); addProperty("country", site.str("locationLabel"))
                addProperty("latitude", site.num("latitude")); addProperty("longitude", site.num("longitude"))
            }
        }
        site.addProperty("communitySiteId", communityId)
        site.addProperty("isShared", true)
        if (site.str("sharedAt") == null) site.addProperty("sharedAt", iso())
        site.addProperty("updatedAt", iso())
        site.addProperty("syncVersion", ++user.version)
        return Reply(200, mapOf("personalSite" to site.deepCopy().apply { remove("communitySiteId"); addProperty("userId", user.id) }, "communitySiteId" to communityId))
    }

    private fun error(message: String, code: String, details: List<Map<String, String>> = emptyList()) =
        mapOf("error" to message, "code" to code, "details" to details)

    private fun iso() = Instant.ofEpochMilli(now()).toString()
    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.num(key: String): Double = get(key).asDouble
    private fun JsonObject.isDeleted() = get("isDeleted")?.let { !it.isJsonNull && it.asBoolean } == true || str("deletedAt") != null

    companion object {
        const val SCHEMA = 1
        const val ACCESS_TTL_MS = 15 * 60_000L
        const val REFRESH_TTL_MS = 30 * 24 * 3_600_000L
        private const val MAX_FAILED_LOGINS = 5
        private val LISTS = listOf("dives", "trips", "equipment", "cylinders", "buddies", "diveCenters", "diveProfessionals",
            "interviews", "diveSites", "certifications", "briefingDays", "briefingDives")
        private val FILE_LISTS = listOf("photos", "certificationFiles")
        private val SINGLETONS = listOf("diverProfile", "dssgSettings", "riskFactorSettings")
        private var tls: SSLContext? = null

        /**
         * A key pair for 127.0.0.1 made once per JVM with keytool; the JVM's trust store properties are
         * pointed at it, so the app's OkHttp clients (built with the platform trust manager) accept it.
         */
        @Synchronized
        fun trustStandInCert(): SSLContext {
            val store = File(System.getProperty("java.io.tmpdir"), "welvavo-backend-standin-${ProcessHandle.current().pid()}.p12")
            if (!store.exists()) {
                ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "local",
                    "-keyalg", "RSA", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "changeit", "-keypass", "changeit")
                    .redirectErrorStream(true).start().apply { inputStream.readBytes() }.waitFor()
                store.deleteOnExit()
            }
            val current = System.getProperty("javax.net.ssl.trustStore")?.let(::File)
            if (current != null && current != store && current.exists()) {
                // Another stand-in's trust store is in use in this JVM: add this certificate to it.
                val pass = System.getProperty("javax.net.ssl.trustStorePassword")?.toCharArray()
                val own = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
                val other = KeyStore.getInstance("PKCS12").apply { current.inputStream().use { load(it, pass) } }
                other.setCertificateEntry("welvavo-backend", own.getCertificate("local"))
                current.outputStream().use { other.store(it, pass) }
            } else {
                System.setProperty("javax.net.ssl.trustStore", store.path)
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            }
            return tls ?: run {
                val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
                val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "changeit".toCharArray()) }
                SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }.also { tls = it }
            }
        }

        /** Runs the stand-in on its own: prints its base URL and serves until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendStandIn()
            println("Backend stand-in at ${server.baseUrl} (trust store ${System.getProperty("javax.net.ssl.trustStore")}, password changeit)")
            Thread.currentThread().join()
        }
    }
}
