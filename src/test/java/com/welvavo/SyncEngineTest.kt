/*
 * Runs SyncEngine, SyncWorker and the settings and login view models against local HTTPS servers
 * and checks what reaches the server and what lands in local storage. Most tests use one
 * HttpsServer that records every push body and pull query string and answers through the swappable
 * `answer` function. `cloudAccountDataRoundTripsToCleanInstall` uses a BackendStandIn instead.
 * Setup must run in order: start the server, initialise WorkManager and the preferences, point the
 * base URL at the server's chosen port, rebuild ApiClient, then register a local user and store
 * tokens for it. Teardown stops the server and clears the JVM trust-store properties.
 */
package com.welvavo

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.welvavo.stubs.server.BackendStandIn
import java.io.File
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executors
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * ApiClient refuses http:// base URLs, so the local servers speak HTTPS with the backend stand-in's
 * certificate for 127.0.0.1, which the test JVM is told to trust.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncEngineTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: HttpsServer
    /**
     * Holds every body posted to /api/sync/push, in arrival order. Pushes whose dives array is
     * empty are filtered out before counting dive pushes.
     */
    private val pushedBodies = mutableListOf<String>()
    /**
     * Holds the raw query string of each pull, for example "since=0&schemaVersion=1" on the first
     * cycle, so tests can check which version the engine resumes from.
     */
    private val pullSince = mutableListOf<String>()
    /**
     * Maps a request path to a status and a JSON body. The default is 404 with an empty body; each
     * test reassigns it before syncing. Queries containing "entities=" never reach it.
     */
    private var answer: (String) -> Pair<Int, String> = { 404 to "" }

    @Before
    fun startServer() {
        val ssl = BackendStandIn.trustStandInCert()
        // Port 0 lets the OS choose a free port, which is read back when the base URL is built.
        // Backlog 0 takes the system default.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { ex: HttpExchange ->
            val body = ex.requestBody.readBytes().decodeToString()
            if (ex.requestURI.path == "/api/sync/push") pushedBodies += body
            if (ex.requestURI.path == "/api/sync/pull") pullSince += ex.requestURI.query
            // The diver-profile backfill (entities=diverProfile) finds none.
            val (code, json) = if ("entities=" in ex.requestURI.query.orEmpty()) 200 to "{}" else answer(ex.requestURI.path)
            val bytes = json.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            // A length of -1 means no response body. The default `404 to ""` takes this branch;
            // any non-empty JSON sends its exact byte count.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            // Closing the response stream finishes the exchange; without it the client would wait
            // for the body.
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()

        // WorkManager is initialised before UserSession because UserSession cancels sync work.
        initWorkManager(ctx)
        ThemePreferences.init(ctx)
        SyncPreferences.init(ctx)
        SyncPreferences.instance!!.baseUrl = "https://127.0.0.1:${server.address.port}/"
        // Called after the base URL changes, so the client in use targets this test's port.
        ApiClient.invalidate()
        UserSession.init(ctx)
        // The cast throws if registration does not succeed, which fails setup before any test
        // runs.
        val user = (UserSession.register("diver@example.com", "Kelp7Forest", "Ana") as AuthResult.Success).user
        // Gives the registered user the access and refresh tokens that SyncEngine needs to count
        // as signed in.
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
        // local-1 goes through updateDive and is expected to be pushed. gone-1 is stored raw at
        // version 3, and the assertions expect it not to be pushed.
        repo.updateDive(DiveLog(id = "local-1", datetime = "2024-05-01T10:00:00", deviceId = "dc", maxDepth = 18.0, divetime = 2400))
        repo.updateDiveRaw(DiveLog(id = "gone-1", datetime = "2024-04-01T10:00:00", deviceId = "dc", syncVersion = 3))
        // The handshake reports version 5. The push accepts local-1 at server version 6. The pull
        // returns remote-1 and a tombstone for gone-1, both at version 7.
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

        // pulled = 2 equals the one returned dive plus the one tombstone in the scripted pull
        // answer.
        assertEquals(SyncResult.Success(pulled = 2, pushed = 1), SyncEngine(ctx).sync("manual"))
        // single() then requires exactly one push that carried dives.
        val divePushes = pushedBodies.filter { "\"dives\":[]" !in it }
        val pushedDives = JsonParser.parseString(divePushes.single()).asJsonObject["dives"].asJsonArray
        assertEquals(listOf("local-1"), pushedDives.map { it.asJsonObject["id"].asString })
        // The first pull asks since=0 even though the handshake reported 5.
        assertEquals("since=0&schemaVersion=1", pullSince.single())
        val all = repo.loadAllDivesIncludingDeleted().associateBy { it.id }
        // The acceptedRecords entry turns local-1 CLEAN and gives it serverSyncVersion 6.
        assertEquals(SyncState.CLEAN to 6L, all.getValue("local-1").let { it.syncState to it.syncVersion })
        assertEquals(Workload.HEAVY, all.getValue("remote-1").workload)
        assertEquals(30.5, all.getValue("remote-1").maxDepth, 0.0)
        // The tombstone keeps the row but sets its deletedAt; only the IncludingDeleted load still
        // returns it.
        assertEquals("2024-05-03T00:00:00Z", all.getValue("gone-1").deletedAt)
        // gone-1 is excluded. remote-1 (3 May) comes before local-1 (1 May), so the order is
        // newest first.
        assertEquals(listOf("remote-1", "local-1"), repo.loadAllDives().map { it.id })

        // The next cycle has nothing to push and pulls from the stored version.
        assertEquals(SyncResult.Success(pulled = 1, pushed = 0), SyncEngine(ctx).sync("worker"))
        // The count is still one, so the second cycle pushed no dives.
        assertEquals(1, pushedBodies.count { "\"dives\":[]" !in it })
        // since=7 is the currentSyncVersion from the previous pull.
        assertEquals("since=7&schemaVersion=1", pullSince.last())
    }

    @Test
    fun serverRefusalsMapToResults() = runBlocking {
        // A 403 carrying code EMAIL_NOT_VERIFIED maps to its own result.
        answer = { 403 to """{"error":"verify first","code":"EMAIL_NOT_VERIFIED"}""" }
        assertEquals(SyncResult.EmailNotVerified, SyncEngine(ctx).sync())
        // The server reports schemaVersion 2 while the client sends schemaVersion=1, which maps to
        // VersionMismatch.
        answer = { 200 to """{"schemaVersion":2,"currentSyncVersion":0}""" }
        assertEquals(SyncResult.VersionMismatch, SyncEngine(ctx).sync())

        // 401 and a refused refresh: the tokens are wiped, so the next attempt is not signed in.
        answer = { 401 to """{"error":"expired"}""" }
        // `answer` ignores the path, so the token refresh also gets 401 and is refused.
        assertEquals(SyncResult.AuthExpired, SyncEngine(ctx).sync())
        assertEquals(SyncResult.NotAuthenticated, SyncEngine(ctx).sync())
        // Only the tokens are cleared; the local user stays signed in locally.
        assertNotNull(UserSession.currentUserId)
    }

    /**
     * J2/J27 against the backend stand-in: cloud sign-up, the unverified-email refusal, sign-in; dives, trips
     * and equipment pushed by Settings → Sync, an expired access token refreshed on the way; then a clean
     * install signs in again and the one-shot SyncWorker pulls them all; a fresh session pulls them again; change
     * password and delete account reach the server.
     */
    @Test
    fun cloudAccountDataRoundTripsToCleanInstall() {
        val backend = BackendStandIn()
        val app = ctx as Application
        try {
            fun submit(register: Boolean, reached: (LoginUiState) -> Boolean) {
                SettingsViewModel(app).saveSyncBaseUrl(backend.baseUrl)
                val login = LoginViewModel(app)
                login.submit("sea@example.com", "Tide-Pool-42", "Sea", register)
                awaitValue("login", { login.uiState.value }, ok = reached)
            }
            // Robolectric reports no validated network, so WorkManager holds the enqueued work: the worker is run here.
            fun oneShotEnqueued() = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(SyncWorker.WORK_NAME_ONESHOT).get()
                .any { it.state == WorkInfo.State.ENQUEUED }
            // Builds WorkerParameters by hand. The factory creates nothing, and the progress and
            // foreground updaters throw, so any call to them fails the test.
            fun runSyncWorker() = runBlocking {
                val executor = Executors.newSingleThreadExecutor()
                SyncWorker(ctx, WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
                    Dispatchers.IO, WorkManagerTaskExecutor(executor), object : WorkerFactory() { override fun createWorker(c: Context, n: String, p: WorkerParameters) = null },
                    { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") })).doWork()
            }
            // Ignores the UI state and checks which user UserSession holds.
            val signedIn = { _: LoginUiState -> UserSession.currentUser.value?.email == "sea@example.com" }
            submit(true) { it is LoginUiState.VerificationSent }
            submit(false) { it is LoginUiState.EmailNotVerified }
            assertTrue(backend.verifyEmail("sea@example.com"))
            submit(false, signedIn)
            val uid = UserSession.currentUserId!!
            // Signing in enqueues the one-shot sync.
            assertTrue(oneShotEnqueued())
            offMain {
                DiveRepository(ctx).updateDive(DiveLog(id = "dive-a", datetime = "2024-06-01T09:00:00", deviceId = "dc", maxDepth = 22.4, divetime = 2700))
                TripStorage(ctx).add(DiveTrip(id = "trip-a", name = "Red Sea"))
                EquipmentStorage(ctx).add(Equipment(id = "bcd-a", type = "BCD", brand = "Mares", model = "Quantum", dateOfBuying = 1_700_000_000_000))
            }

            val tokens = AuthTokenStorage(ctx)
            val firstAccess = tokens.getAccessToken(uid)
            backend.now = { System.currentTimeMillis() + BackendStandIn.ACCESS_TTL_MS + 60_000 }
            val settings = SettingsViewModel(app)
            settings.syncNow()
            // Three records were created just above (a dive, a trip and an equipment item),
            // matching "3 uploaded".
            assertEquals("Done — 3 uploaded, 3 received.", awaitValue("sync", { settings.syncProgress.value }) { it?.startsWith("Done") == true })
            assertNotEquals(firstAccess, tokens.getAccessToken(uid))

            // Clean install: the logbook database and the plain preference files are wiped.
            offMain { resetDb() }
            // resetDb has already dropped the DiveSyncDb instance, so the file can be deleted and
            // reopened fresh.
            ctx.deleteDatabase("divesync.db")
            // Only divesync_sync and divesync_auth_tokens are kept. commit writes each cleared
            // file synchronously.
            File(ctx.applicationInfo.dataDir, "shared_prefs").list()!!.map { it.removeSuffix(".xml") }
                .filter { it.startsWith("divesync") && it !in setOf("divesync_sync", "divesync_auth_tokens") }
                .forEach { ctx.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit() }
            // UserSession reloads from the cleared preferences before signing in again.
            UserSession.init(ctx)
            submit(false, signedIn)
            // The clean install gets a new local user id for the same email.
            assertNotEquals(uid, UserSession.currentUserId)
            assertTrue(oneShotEnqueued())
            // The worker is run by hand. The loads below then expect the pushed dive, trip and
            // equipment item back.
            assertEquals(ListenableWorker.Result.success(), runSyncWorker())
            assertEquals(22.4, offMain { DiveRepository(ctx).loadAllDives() }.single().maxDepth, 0.0)
            assertEquals("Red Sea", offMain { TripStorage(ctx).getAll() }.single().name)
            // The equipment list is filtered by id, and the check confirms dateOfBuying survives
            // the round trip unchanged.
            assertEquals(1_700_000_000_000, offMain { EquipmentStorage(ctx).getAll() }.single { it.id == "bcd-a" }.dateOfBuying)

            val fresh = SettingsViewModel(app)
            // A fresh session uploads nothing and receives the three records again.
            fresh.resetFreshSyncSession()
            assertEquals("Fresh session complete — 0 uploaded, 3 received.",
                awaitValue("fresh", { fresh.syncProgress.value }) { it?.startsWith("Fresh session complete") == true })

            // J3's server side: a new password on the server, then the account deleted there and here.
            val api = ApiClient.getService(backend.baseUrl, tokens, SyncPreferences.instance!!) {}
            // Returns only the HTTP status of a direct login, to show which password the server
            // accepts.
            fun serverLogin(password: String) = runBlocking { api.login(LoginRequest("sea@example.com", password)).code() }
            assertTrue(runBlocking { UserSession.changePassword(UserSession.currentUserId!!, "Tide-Pool-42", "Reef-Wall-77") } is AuthResult.Success)
            // After the change, the old password gets 401 and the new one gets 200.
            assertEquals(401 to 200, serverLogin("Tide-Pool-42") to serverLogin("Reef-Wall-77"))
            fresh.startDeleteAccount()
            // Deletion first prompts for server deletion; the confirmation then runs until the
            // state is Done.
            awaitValue("delete prompt", { fresh.deleteAccountState.value }) { it is DeleteAccountState.PromptServerDelete }
            fresh.confirmDeleteAccount(deleteFromServer = true)
            awaitValue("deleted", { fresh.deleteAccountState.value }) { it == DeleteAccountState.Done }
            // The server refuses the login afterwards, and the local user list no longer holds the
            // email.
            assertEquals(401, serverLogin("Reef-Wall-77"))
            assertTrue(UserSession.getAllUsers().none { it.email == "sea@example.com" })
        } finally {
            backend.close()
        }
    }
}
