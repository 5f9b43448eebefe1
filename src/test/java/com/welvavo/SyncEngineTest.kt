package com.welvavo

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * ApiClient refuses http:// base URLs, so the local server speaks HTTPS with a certificate made by
 * keytool for 127.0.0.1, which the test JVM is told to trust.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncEngineTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: HttpsServer
    private val pushedBodies = mutableListOf<String>()
    private val pullSince = mutableListOf<String>()
    private var answer: (String) -> Pair<Int, String> = { 404 to "" }

    @Before
    fun startServer() {
        val store = File.createTempFile("sync-test", ".p12").apply { delete(); deleteOnExit() }
        ProcessBuilder(
            File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "local",
            "-keyalg", "RSA", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "changeit", "-keypass", "changeit",
        ).inheritIO().start().waitFor()
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "changeit".toCharArray()) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { ex: HttpExchange ->
            val body = ex.requestBody.readBytes().decodeToString()
            if (ex.requestURI.path == "/api/sync/push") pushedBodies += body
            if (ex.requestURI.path == "/api/sync/pull") pullSince += ex.requestURI.query
            val (code, json) = answer(ex.requestURI.path)
            val bytes = json.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()

        SyncPreferences.init(ctx)
        SyncPreferences.instance!!.baseUrl = "https://127.0.0.1:${server.address.port}/"
        ApiClient.invalidate()
        UserSession.init(ctx)
        val user = (UserSession.register("diver@example.com", "Kelp7Forest", "Ana") as AuthResult.Success).user
        AuthTokenStorage(ctx).store(user.id, "access-1", "refresh-1", user.email)
    }

    @After
    fun stopServer() {
        server.stop(0)
        listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
            .forEach { System.clearProperty(it) }
    }

    @Test
    fun syncPushesDirtyDivesThenAppliesPulledDivesAndTombstones() = runBlocking(Dispatchers.IO) {
        val repo = DiveRepository(ctx)
        repo.updateDive(DiveLog(id = "local-1", datetime = "2024-05-01T10:00:00", deviceId = "dc", maxDepth = 18.0, divetime = 2400))
        repo.updateDiveRaw(DiveLog(id = "gone-1", datetime = "2024-04-01T10:00:00", deviceId = "dc", syncVersion = 3))
        answer = { path ->
            when (path) {
                "/api/sync/handshake" -> 200 to """{"schemaVersion":1,"currentSyncVersion":5,"syncResetToken":"u1"}"""
                "/api/sync/push" -> 200 to """{"schemaVersion":1,"results":{"dives":{"accepted":["local-1"],
                    "acceptedRecords":[{"id":"local-1","serverUpdatedAt":"2024-05-02T00:00:00Z","serverSyncVersion":6}]}}}"""
                else -> 200 to """{"schemaVersion":1,"currentSyncVersion":7,"syncResetToken":"u1",
                    "dives":[{"id":"remote-1","updatedAt":"2024-05-03T00:00:00Z","syncVersion":7,"datetime":"2024-05-03T09:00:00",
                      "deviceName":"Other","deviceId":"dc2","maxDepth":30.5,"divetime":3000,"workload":"HEAVY"}],
                    "diveTombstones":[{"diveId":"gone-1","deletedAt":"2024-05-03T00:00:00Z","syncVersion":7,"reason":"DELETED"}]}"""
            }
        }

        assertEquals(SyncResult.Success(pulled = 2, pushed = 1), SyncEngine(ctx).sync("manual"))
        val pushedDives = JsonParser.parseString(pushedBodies.single()).asJsonObject["dives"].asJsonArray
        assertEquals(listOf("local-1"), pushedDives.map { it.asJsonObject["id"].asString })
        assertEquals("since=0&schemaVersion=1", pullSince.single())
        val all = repo.loadAllDivesIncludingDeleted().associateBy { it.id }
        assertEquals(SyncState.CLEAN to 6L, all.getValue("local-1").let { it.syncState to it.syncVersion })
        assertEquals(Workload.HEAVY, all.getValue("remote-1").workload)
        assertEquals(30.5, all.getValue("remote-1").maxDepth, 0.0)
        assertEquals("2024-05-03T00:00:00Z", all.getValue("gone-1").deletedAt)
        assertEquals(listOf("remote-1", "local-1"), repo.loadAllDives().map { it.id })

        // The next cycle has nothing to push and pulls from the stored version.
        assertEquals(SyncResult.Success(pulled = 1, pushed = 0), SyncEngine(ctx).sync("worker"))
        assertEquals(1, pushedBodies.size)
        assertEquals("since=7&schemaVersion=1", pullSince.last())
    }

    @Test
    fun serverRefusalsMapToResults() = runBlocking {
        answer = { 403 to """{"error":"verify first","code":"EMAIL_NOT_VERIFIED"}""" }
        assertEquals(SyncResult.EmailNotVerified, SyncEngine(ctx).sync())
        answer = { 200 to """{"schemaVersion":2,"currentSyncVersion":0}""" }
        assertEquals(SyncResult.VersionMismatch, SyncEngine(ctx).sync())

        // 401 and a refused refresh: the tokens are wiped, so the next attempt is not signed in.
        answer = { 401 to """{"error":"expired"}""" }
        assertEquals(SyncResult.AuthExpired, SyncEngine(ctx).sync())
        assertEquals(SyncResult.NotAuthenticated, SyncEngine(ctx).sync())
        assertNotNull(UserSession.currentUserId)
    }
}
