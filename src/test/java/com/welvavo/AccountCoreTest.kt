/*
 * Exercises the account layer under Robolectric: local sign-up and sign-in through UserRepository,
 * encrypted token and sync settings, start-up migrations, equipment service status, and the
 * session flows driven through SettingsViewModel and LoginViewModel. Most tests install
 * SoftwareAndroidKeyStore before touching encrypted storage, and they initialise the
 * SyncPreferences, ThemePreferences or UserSession singletons as needed. View-model work is
 * observed with await, and storage calls are wrapped in offMain. Server cases use either an
 * unreachable loopback address or a BackendStandIn whose base URL is saved into the sync settings.
 */
package com.welvavo

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.welvavo.stubs.SoftwareAndroidKeyStore
import com.welvavo.stubs.server.BackendStandIn
import java.security.MessageDigest
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountCoreTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun registerSignInAndWrongPassword() {
        // "KelpForest" has no digit, so registration is rejected with exactly this message.
        val repo = UserRepository(ctx)
        assertEquals(
            AuthResult.Error("Password must include at least one digit"),
            repo.register("diver@example.com", "KelpForest", null)
        )
        val reg = repo.register(" Diver@Example.com ", "Kelp7Forest", "Ana") as AuthResult.Success
        assertEquals("diver@example.com", reg.user.email)
        // New passwords are stored as PBKDF2 hashes marked by the pbkdf2$ prefix.
        assertTrue(reg.user.passwordHash.startsWith("pbkdf2$"))
        assertEquals(
            AuthResult.Error("An account with this email already exists"),
            repo.register("diver@example.com", "Kelp7Forest", null)
        )

        // Logging out first lets the next two lines show that a wrong password leaves nobody
        // signed in.
        repo.logout()
        assertEquals(AuthResult.Error("Incorrect email or password"), repo.login("diver@example.com", "Kelp7Forestx"))
        assertNull(repo.getCurrentUserId())
        // The email is matched case-insensitively. The login returns the id created at
        // registration and also sets the current user.
        val login = repo.login("DIVER@example.com", "Kelp7Forest") as AuthResult.Success
        assertEquals(reg.user.id, login.user.id)
        assertEquals(reg.user.id, repo.getCurrentUser()?.id)

        // A legacy SHA-256 record still signs in and is rehashed to PBKDF2.
        val legacy = MessageDigest.getInstance("SHA-256")
            .digest("old@example.com:Reef5Shark:divesync".toByteArray())
            .joinToString("") { "%02x".format(it) }
        // Appends a user whose hash is the plain hex SHA-256 of email, password and a fixed suffix
        // joined by colons. The whole list is then written as JSON straight into the
        // divesync_users preferences. commit writes synchronously, so the next login reads the new
        // record.
        val users = repo.getAllUsers() + User("legacy-id", "old@example.com", legacy)
        ctx.getSharedPreferences("divesync_users", Context.MODE_PRIVATE).edit()
            .putString("users", Gson().toJson(users)).commit()
        // The first login verifies the old digest and replaces it with a pbkdf2$ hash. The
        // repeated login proves the new hash still accepts the same password.
        assertTrue(repo.login("old@example.com", "Reef5Shark") is AuthResult.Success)
        assertTrue(repo.getAllUsers().first { it.id == "legacy-id" }.passwordHash.startsWith("pbkdf2$"))
        assertTrue(repo.login("old@example.com", "Reef5Shark") is AuthResult.Success)
    }

    @Test
    fun tokensAndSyncPrefsRoundTripEncrypted() {
        SoftwareAndroidKeyStore.install()
        // One instance writes and fresh instances read, so the checks go through storage rather
        // than the writing object.
        AuthTokenStorage(ctx).store("u1", "acc", "ref", "a@b.c")
        val tokens = AuthTokenStorage(ctx)
        assertTrue(tokens.isAuthenticated("u1"))
        // A null refresh token keeps the stored one: only the access token changes to acc2, while
        // ref and the connected email survive.
        tokens.updateRefreshSession("u1", "acc2", null)
        assertEquals("acc2", tokens.getAccessToken("u1"))
        assertEquals("ref", tokens.getRefreshToken("u1"))
        assertEquals("a@b.c", tokens.getConnectedEmail("u1"))
        tokens.clear("u1")
        // After clear, a new instance finds no refresh token for u1.
        assertNull(AuthTokenStorage(ctx).getRefreshToken("u1"))

        val prefs = SyncPreferences(ctx)
        assertEquals("https://api.divelog.example", prefs.baseUrl)
        prefs.baseUrl = "https://sync.example.org/"
        prefs.setLastSyncVersion("u1", 42L)
        // The device id is generated once and then returned unchanged by later instances.
        val deviceId = prefs.getDeviceId()
        val again = SyncPreferences(ctx)
        assertEquals("https://sync.example.org", again.baseUrl)
        assertEquals(42L, again.lastSyncVersion("u1"))
        assertEquals(deviceId, again.getDeviceId())
        // Values are stored encrypted, never as plain text.
        val raw = ctx.getSharedPreferences("divesync_sync", Context.MODE_PRIVATE).all
        // Scans the raw preference values to show that the saved host never appears in readable
        // form.
        assertTrue(raw.values.none { it.toString().contains("sync.example.org") })
    }

    /** J34: the start-up sync migration gives old dives stable ids (duplicates merged) and marks them for upload, once. */
    @Test
    fun syncMigrationGivesOldDivesStableIdsOnce() {
        // The keystore and SyncPreferences are set up before the repository and migration use
        // them.
        SoftwareAndroidKeyStore.install()
        SyncPreferences.init(ctx)
        val repo = DiveRepository(ctx)
        // The two dives share datetime, dive time and device, and differ only in id and notes.
        // Both start CLEAN at sync version 7.
        val old = DiveLog(id = "dive1", datetime = "2024-06-01T09:00:00", divetime = 2400, deviceId = "dc", syncState = SyncState.CLEAN, syncVersion = 7L)
        offMain { repo.saveDivesForDevice("u-mig", "dc", listOf(old, old.copy(id = "dive2", notes = "reef"))) }
        assertTrue(offMain { SyncMigration.needsMigration(ctx, "u-mig") })
        offMain { SyncMigration.run(ctx, "u-mig") }
        // A single dive remains. It carries dive2's id as its externalId and dive2's notes, and it
        // is reset to DIRTY with version 0.
        val migrated = offMain { repo.loadDivesForDevice("u-mig", "dc") }.single()
        assertEquals(listOf("dive2", "reef", SyncState.DIRTY, 0L), listOf(migrated.externalId, migrated.notes, migrated.syncState, migrated.syncVersion))
        // Once the migration has run, the user no longer needs it.
        assertFalse(offMain { SyncMigration.needsMigration(ctx, "u-mig") })
    }

    @Test
    fun legacyValueMovesToFirstUsersKeyOnly() {
        val prefs = ctx.getSharedPreferences("divesync_hydration", Context.MODE_PRIVATE)
        // Holds an unscoped legacy value, plus a scoped value that u3 already owns.
        prefs.edit().putString("records", "old").putString("records_u3", "mine").commit()
        val m = UserScopedStorageMigration
        // u1 migrates first and receives the legacy value, u2 afterwards gets nothing, and u3
        // keeps "mine" instead of having it overwritten. The assertions also show that
        // scopedKey("records", "u1") is "records_u1".
        m.migrateLegacyString(prefs, "records", "records", m.scopedKey("records", "u1"), "u1")
        m.migrateLegacyString(prefs, "records", "records", m.scopedKey("records", "u2"), "u2")
        m.migrateLegacyString(prefs, "records", "records", m.scopedKey("records", "u3"), "u3")
        assertEquals("old", prefs.getString("records_u1", null))
        assertNull(prefs.getString("records_u2", null))
        assertEquals("mine", prefs.getString("records_u3", null))
    }

    @Test
    fun equipmentServiceStatus() {
        // Converts a date to epoch millis at local midnight in the default zone, so the date
        // fields line up with LocalDate.now().
        fun millis(d: LocalDate) = d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val today = LocalDate.now()
        // With 10 dives at the last service and a 100-dive limit, 99 actual dives is OK, 100 warns
        // and 110 alerts.
        val base = Equipment(type = "BCD", brand = "B", model = "M", maxDivesBeforeService = 100, divesAtLastService = 10)
        assertEquals(ServiceStatus.OK, base.copy(actualDives = 99).computeServiceStatus())
        assertEquals(ServiceStatus.WARNING, base.copy(actualDives = 100).computeServiceStatus())
        assertEquals(ServiceStatus.ALERT, base.copy(actualDives = 110).computeServiceStatus())
        // Dates: explicit next date, else last service (or purchase) plus the interval.
        assertEquals(ServiceStatus.WARNING, base.copy(nextServiceDate = millis(today.plusDays(20))).computeServiceStatus())
        assertEquals(ServiceStatus.ALERT, base.copy(nextServiceDate = millis(today)).computeServiceStatus())
        // With a 12-month interval and no service recorded, the purchase date counts: bought 13
        // months ago means due a month ago, so ALERT. A service 6 months ago puts the due date 6
        // months ahead (OK). A service 12 months minus 10 days ago leaves 10 days, which warns
        // like the 20-day case above.
        val interval = base.copy(serviceIntervalMonths = 12, dateOfBuying = millis(today.minusMonths(13)))
        assertEquals(ServiceStatus.ALERT, interval.computeServiceStatus())
        assertEquals(ServiceStatus.OK, interval.copy(dateOfLastService = millis(today.minusMonths(6))).computeServiceStatus())
        assertEquals(ServiceStatus.WARNING, interval.copy(dateOfLastService = millis(today.minusMonths(12).plusDays(10))).computeServiceStatus())
    }

    /**
     * Installs the keystore and initialises ThemePreferences before signInDiver runs and the view
     * model is built.
     */
    private fun settingsVm(): SettingsViewModel {
        SoftwareAndroidKeyStore.install()
        ThemePreferences.init(ctx)
        signInDiver(ctx)
        return SettingsViewModel(ctx as Application)
    }

    @Test
    fun switchAccountAndEditProfileChangeTheSession() {
        val vm = settingsVm()
        val ana = UserSession.currentUser.value!!
        vm.addBuddy(Buddy(name = "Rosa"))
        await("Ana's buddy") { vm.buddies.value.any { it.name == "Rosa" } }
        // Registering Bo also signs Bo in, and the view model's buddy list follows the new user
        // and empties.
        UserSession.register("bo@example.com", "Manta4Ray", "Bo")
        await("Bo's empty list") { vm.buddies.value.isEmpty() }
        // Ana's email with Bo's password fails and leaves Bo signed in. Ana's own password
        // switches back, and her buddy reappears.
        assertTrue(UserSession.switchUser(ana.email, "Manta4Ray") is AuthResult.Error)
        assertEquals("bo@example.com", UserSession.currentUser.value?.email)
        assertTrue(UserSession.switchUser(ana.email, "Kelp7Forest") is AuthResult.Success)
        assertEquals(ana.id, UserSession.currentUserId)
        await("Ana's buddies back") { vm.buddies.value.any { it.name == "Rosa" } }

        // The edit reaches both the session and the stored record, and it leaves Bo's display name
        // untouched.
        UserSession.updateUser(UserSession.currentUser.value!!.copy(displayName = "Ana Reef"))
        assertEquals("Ana Reef", UserSession.currentUser.value?.displayName)
        assertEquals("Ana Reef", UserRepository(ctx).getCurrentUser()?.displayName)
        assertEquals("Bo", UserSession.getAllUsers().single { it.email == "bo@example.com" }.displayName)
    }

    @Test
    fun deleteAccountRemovesTheUserAndItsData() {
        val vm = settingsVm()
        val uid = UserSession.currentUserId!!
        // Seeds three kinds of per-user data (a hydration entry, a dive and tokens) so the
        // deletion can be checked against each of them.
        val hydration = ctx.getSharedPreferences("divesync_hydration", Context.MODE_PRIVATE)
        hydration.edit().putString("records_$uid", "[]").commit()
        offMain { DiveRepository(ctx).mergeDives("manual", listOf(DiveLog(id = "d1", datetime = "2025-05-01T09:00:00"))) }
        // A connected account whose server can't be reached: only local deletion is offered.
        AuthTokenStorage(ctx).store(uid, "acc", "ref", "diver@example.com")
        // Port 1 on the loopback address cannot be reached, so the view model offers only local
        // deletion.
        SyncPreferences.instance!!.baseUrl = "https://127.0.0.1:1"
        vm.startDeleteAccount()
        await("prompt") { vm.deleteAccountState.value is DeleteAccountState.PromptLocalOnly }
        // The user still exists while the prompt waits for confirmation.
        assertTrue(UserSession.getAllUsers().any { it.id == uid })
        // Declining server deletion removes the session user, their account record, the hydration
        // key, the tokens and the dive rows.
        vm.confirmDeleteAccount(false)
        await("deleted") { vm.deleteAccountState.value == DeleteAccountState.Done }
        assertEquals(null, UserSession.currentUser.value)
        assertTrue(UserSession.getAllUsers().none { it.id == uid })
        assertNull(hydration.getString("records_$uid", null))
        assertFalse(AuthTokenStorage(ctx).isAuthenticated(uid))
        assertTrue(offMain { com.welvavo.db.DiveSyncDb.get(ctx).diveLogDao().getAllForUser(uid) }.isEmpty())
    }

    @Test
    fun loginViewModelSignsUpAndInLocallyWhenTheServerIsUnreachable() {
        SoftwareAndroidKeyStore.install()
        initWorkManager(ctx)
        SyncPreferences.init(ctx)
        UserSession.init(ctx)
        // An unreachable server forces LoginViewModel to fall back to local accounts.
        SyncPreferences.instance!!.baseUrl = "https://127.0.0.1:1"
        val vm = LoginViewModel(ctx as Application)
        // In register mode a missing display name is rejected before any account is created.
        vm.submit("kai@example.com", "Manta4Ray", null, isRegisterMode = true)
        await("name required") { vm.uiState.value == LoginUiState.Error("Display name is required.") }
        // Sign-up succeeds locally even though the server is down, and it signs the new user in.
        vm.submit("kai@example.com", "Manta4Ray", "Kai", isRegisterMode = true)
        await("signed up") { UserSession.currentUser.value?.email == "kai@example.com" }
        UserSession.logout()
        // A wrong password gives the shared credential error and leaves no current user.
        vm.submit("kai@example.com", "Manta4Rays", null, isRegisterMode = false)
        await("wrong password") { vm.uiState.value == LoginUiState.Error("Incorrect email or password") }
        assertNull(UserSession.currentUser.value)
        // The correct password signs in and restores the display name stored at sign-up.
        vm.submit("kai@example.com", "Manta4Ray", null, isRegisterMode = false)
        await("signed in") { UserSession.currentUser.value?.displayName == "Kai" }
    }

    @Test
    fun cloudAccountCreatedThenPasswordChangedAndDeletedOnTheServer() {
        val backend = BackendStandIn()
        try {
            val vm = settingsVm()
            // Points sync at the local backend object; finally closes it even when an assertion
            // fails.
            vm.saveSyncBaseUrl(backend.baseUrl)
            var result: String? = null
            // Clears the result and waits for the callback. An empty string means success, and any
            // other text is the error shown to the user.
            fun create(password: String) {
                result = null
                vm.createCloudAccount(password) { result = it }
                await("create") { result != null }
            }
            // The local password is checked first, so a wrong one fails without signing in to the
            // server.
            create("Kelp7Forestx")
            assertEquals("Incorrect password.", result)
            // The server answers 403 until the email is verified. After verification the account
            // connects and tokens are stored.
            create("Kelp7Forest")
            assertEquals("Sign in failed (403).", result)
            assertTrue(backend.verifyEmail("diver@example.com"))
            create("Kelp7Forest")
            assertEquals("", result)
            val uid = UserSession.currentUserId!!
            assertTrue(vm.isSyncConnected.value && AuthTokenStorage(ctx).isAuthenticated(uid))

            // A separate API client with a no-op callback logs in directly, so the server password
            // can be checked on its own.
            val api = ApiClient.getService(backend.baseUrl, AuthTokenStorage(ctx), SyncPreferences.instance!!) {}
            fun serverLogin(password: String) = runBlocking { api.login(LoginRequest("diver@example.com", password)).code() }
            // A wrong current password is rejected. The right one changes both the local and the
            // server password, and the server then accepts Coral9Garden with 200.
            assertEquals(AuthResult.Error("Current password is incorrect"), runBlocking { UserSession.changePassword(uid, "Kelp7Forestx", "Coral9Garden") })
            assertTrue(runBlocking { UserSession.changePassword(uid, "Kelp7Forest", "Coral9Garden") } is AuthResult.Success)
            assertEquals(200, serverLogin("Coral9Garden"))
            assertTrue(UserSession.login("diver@example.com", "Coral9Garden") is AuthResult.Success)

            vm.startDeleteAccount()
            // With a connected account and a reachable server, the prompt offers server deletion
            // for the connected email.
            awaitValue("server prompt", { vm.deleteAccountState.value }) { it == DeleteAccountState.PromptServerDelete("diver@example.com") }
            vm.confirmDeleteAccount(true)
            await("deleted") { vm.deleteAccountState.value == DeleteAccountState.Done }
            // After deletion the server refuses the old credentials with 401, and the local user
            // is gone.
            assertEquals(401, serverLogin("Coral9Garden"))
            assertTrue(UserSession.getAllUsers().none { it.id == uid })
        } finally {
            backend.close()
        }
    }
}
