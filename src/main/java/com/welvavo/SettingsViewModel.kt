/*
 * Holds the diver's settings data (cylinders, equipment, buddies, dive centers, dive
 * professionals, profile and risk-factor settings) plus cloud-sync, backup/restore and
 * account-deletion state, and exposes each as a read-only StateFlow over a private or internal
 * mutable one. Each edit launches a coroutine on the IO dispatcher, writes through the matching
 * storage object, then calls the matching load function, which re-reads storage and replaces the
 * flow's value. The init block runs every loader once and then watches UserSession so that
 * switching accounts reloads everything through refresh. Sync actions read SyncPreferences and
 * AuthTokenStorage, share the _isSyncing flag, and turn each SyncResult into progress or error
 * text. Backup export, restore and account deletion each run a small state machine held in its own
 * flow.
 */
package com.welvavo

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welvavo.addEquipment as addEquipmentVerified
import java.io.File
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel managing cylinder, equipment, buddies, dive centers, and dive professionals storage.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /** Called after an equipment item is changed. */
    var onEquipmentChanged: (() -> Unit)? = null

    /**
     * Each storage object is built from the application; the load functions below are the only
     * readers that feed the flows.
     */
    private val cylinderStorage = CylinderStorage(application)
    /**
     * Internal rather than private, so other code in the module can reach this storage and the
     * internal flows below.
     */
    internal val equipmentStorage = EquipmentStorage(application)
    private val buddyStorage = BuddyStorage(application)
    private val diveCenterStorage = DiveCenterStorage(application)
    private val diveProfessionalStorage = DiveProfessionalStorage(application)
    internal val diveRepository = DiveRepository(application)
    private val profileStorage = DiverProfileStorage(application)
    private val riskFactorSettingsStorage = RiskFactorSettingsStorage(application)
    internal val tokenStorage = AuthTokenStorage(application)

    /**
     * Storage for the active app theme.
     */
    private val themePreferences: ThemePreferences = ThemePreferences.instance

    /**
     * Written only by loadCylinders, which replaces the whole list with what storage returns.
     */
    private val _cylinders = MutableStateFlow<List<Cylinder>>(emptyList())
    val cylinders: StateFlow<List<Cylinder>> = _cylinders.asStateFlow()

    /**
     * Null until loadCylinders has run, or when storage reports no default.
     */
    private val _defaultCylinder = MutableStateFlow<Cylinder?>(null)
    val defaultCylinder: StateFlow<Cylinder?> = _defaultCylinder.asStateFlow()

    /**
     * Internal, so code elsewhere in the module can write this list as well; loadEquipment
     * replaces it, sorted by brand and model.
     */
    internal val _equipment = MutableStateFlow<List<Equipment>>(emptyList())
    val equipment: StateFlow<List<Equipment>> = _equipment.asStateFlow()

    /**
     * Type names as returned by equipmentStorage.getTypes; loadEquipment replaces them on every
     * reload.
     */
    internal val _equipmentTypes = MutableStateFlow<List<String>>(emptyList())
    val equipmentTypes: StateFlow<List<String>> = _equipmentTypes.asStateFlow()

    private val _buddies = MutableStateFlow<List<Buddy>>(emptyList())
    val buddies: StateFlow<List<Buddy>> = _buddies.asStateFlow()

    private val _diveCenters = MutableStateFlow<List<DiveCenter>>(emptyList())
    val diveCenters: StateFlow<List<DiveCenter>> = _diveCenters.asStateFlow()

    private val _diveProfessionals = MutableStateFlow<List<DiveProfessional>>(emptyList())
    val diveProfessionals: StateFlow<List<DiveProfessional>> = _diveProfessionals.asStateFlow()

    /**
     * Current diver profile; an empty profile until the stored one has been loaded.
     */
    internal val _diverProfile = MutableStateFlow(DiverProfile())
    /**
     * Replaced by loadProfile on start and on refresh, and by saveProfile after each save.
     */
    val diverProfile: StateFlow<DiverProfile> = _diverProfile.asStateFlow()

    /**
     * Starts at a freshly built RiskFactorSettings until loadRiskFactorSettings reads the stored
     * one.
     */
    private val _riskFactorSettings = MutableStateFlow(RiskFactorSettings())
    val riskFactorSettings: StateFlow<RiskFactorSettings> = _riskFactorSettings.asStateFlow()

    /**
     * Currently active app theme.
     */
    val appTheme: StateFlow<AppTheme> = themePreferences.theme

    /**
     * Stays empty when SyncPreferences.instance is null, because loadSyncState then returns before
     * writing anything.
     */
    private val _syncBaseUrl = MutableStateFlow("")
    val syncBaseUrl: StateFlow<String> = _syncBaseUrl.asStateFlow()

    /**
     * True only when there is a current user id and tokenStorage reports that id as authenticated;
     * syncSignIn sets it and the AuthExpired sync result clears it.
     */
    internal val _isSyncConnected = MutableStateFlow(false)
    val isSyncConnected: StateFlow<Boolean> = _isSyncConnected.asStateFlow()

    /**
     * Email address of the connected sync account, if any.
     */
    internal val _syncConnectedEmail = MutableStateFlow<String?>(null)
    val syncConnectedEmail: StateFlow<String?> = _syncConnectedEmail.asStateFlow()

    /**
     * Per-user value read from SyncPreferences by user id; it is null when no user is signed in.
     */
    private val _lastSyncTime = MutableStateFlow<String?>(null)
    val lastSyncTime: StateFlow<String?> = _lastSyncTime.asStateFlow()

    /**
     * Shared busy flag: syncNow, resetFreshSyncSession and reuploadAllDivesNow return at once
     * while it is true; syncSignIn also raises it while signing in.
     */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    /**
     * Text shown to the user, or null; the sync actions, saveSyncBaseUrl and clearSyncError write
     * it.
     */
    private val _syncError = MutableStateFlow<String?>(null)
    val syncError: StateFlow<String?> = _syncError.asStateFlow()

    /**
     * Human-readable progress line; every sync result except Success clears it to null.
     */
    internal val _syncProgress = MutableStateFlow<String?>(null)
    val syncProgress: StateFlow<String?> = _syncProgress.asStateFlow()

    internal val _autoSyncEnabled = MutableStateFlow(false)
    val autoSyncEnabled: StateFlow<Boolean> = _autoSyncEnabled.asStateFlow()

    /**
     * Each loader launches its own coroutine, so their completion order is not fixed;
     * loadSyncState alone runs synchronously on the calling thread.
     */
    init {
        loadCylinders()
        loadEquipment()
        loadBuddies()
        loadDiveCenters()
        loadDiveProfessionals()
        loadProfile()
        loadRiskFactorSettings()
        loadSyncState()

        // Whenever the active account changes: reload all per-user data.
        viewModelScope.launch {
            // Seeded with the id at construction so that an emission carrying the same user does
            // not repeat the loads started just above.
            var lastUserId = UserSession.currentUserId
            UserSession.currentUser.collectLatest { user ->
                if (user?.id != lastUserId) {
                    lastUserId = user?.id
                    // refresh only launches coroutines and does not suspend, so collectLatest has
                    // nothing to cancel when the next user arrives.
                    refresh()
                }
            }
        }
    }

    /**
     * Declared after init; property initializers and init blocks run in text order, so code
     * reached from init must not read this or any flow below it.
     */
    private val _backupState = MutableStateFlow<BackupState>(BackupState.Idle)
    val backupState: StateFlow<BackupState> = _backupState.asStateFlow()

    private val _restoreState = MutableStateFlow<RestoreState>(RestoreState.Idle)
    val restoreState: StateFlow<RestoreState> = _restoreState.asStateFlow()

    /**
     * Emits the timestamp (epoch millis) of the last successful full restore.
     * 0L means not yet restored this session.
     */
    private val _restoreCompletedAt = MutableStateFlow(0L)
    /**
     * Set only by confirmRestore on success, before the state becomes Done, so an observer can
     * tell a new restore apart by the changed timestamp.
     */
    val restoreCompletedAt: StateFlow<Long> = _restoreCompletedAt.asStateFlow()

    /** Changes the global theme. */
    fun setTheme(theme: AppTheme) {
        // appTheme is the preferences' own flow, so no reload is needed for the new theme to reach
        // observers.
        themePreferences.setTheme(theme)
    }

    /**
     * The list and the default are read in two calls and written to two flows, so an observer can
     * briefly see the new list with the old default.
     */
    private fun loadCylinders() {
        viewModelScope.launch(Dispatchers.IO) {
            _cylinders.value = cylinderStorage.getAll()
            _defaultCylinder.value = cylinderStorage.getDefault()
            Log.d(TAG, "Loaded ${_cylinders.value.size} cylinders")
        }
    }

    /**
     * Same write-then-reload pattern as every mutator here: loadCylinders launches a second
     * coroutine, so the log line can run before the reload finishes.
     */
    fun addCylinder(cylinder: Cylinder) {
        viewModelScope.launch(Dispatchers.IO) {
            cylinderStorage.add(cylinder)
            loadCylinders()
            Log.d(TAG, "Added cylinder: ${cylinder.name}")
        }
    }

    fun updateCylinder(cylinder: Cylinder) {
        viewModelScope.launch(Dispatchers.IO) {
            cylinderStorage.update(cylinder)
            loadCylinders()
        }
    }

    fun deleteCylinder(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            cylinderStorage.delete(id)
            loadCylinders()
        }
    }

    /**
     * Which cylinder counts as default is decided by storage; the reload refreshes defaultCylinder
     * from it.
     */
    fun setDefault(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            cylinderStorage.setDefault(id)
            loadCylinders()
        }
    }

    /**
     * Reads on IO, then switches to Main to publish both flows together. The sort key is brand and
     * model, lowercased: brand "Zeta" model "1" becomes "zeta 1" and brand "alpha" model "9"
     * becomes "alpha 9", so alpha sorts first whatever the case.
     */
    private fun loadEquipment() {
        viewModelScope.launch(Dispatchers.IO) {
            val loaded = equipmentStorage.getAll()
            val types = equipmentStorage.getTypes()
            withContext(Dispatchers.Main) {
                // The update lambda ignores the old value, so this is a full replacement.
                _equipment.update { loaded.sortedBy { "${it.brand} ${it.model}".lowercase() } }
                _equipmentTypes.value = types
            }
            Log.d(TAG, "Loaded ${loaded.size} equipment items")
        }
    }

    /**
     * Inserts the equipment item into local storage. The optional [onResult] callback
     * reports whether the item was saved.
     */
    fun addEquipment(eq: Equipment, onResult: ((Boolean) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // Calls the top-level addEquipment imported as addEquipmentVerified; the alias keeps
            // the call from resolving to this member of the same name. This method itself does not
            // reload the list or invoke onEquipmentChanged.
            addEquipmentVerified(eq, onResult)
        }
    }

    /**
     * onEquipmentChanged runs on the IO dispatcher right after the reload has been launched,
     * usually before _equipment holds the new list, so a listener should not read the flow
     * expecting the change to be there yet.
     */
    fun updateEquipment(eq: Equipment) {
        viewModelScope.launch(Dispatchers.IO) {
            equipmentStorage.update(eq)
            loadEquipment()
            onEquipmentChanged?.invoke()
        }
    }

    fun deleteEquipment(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            equipmentStorage.delete(id)
            loadEquipment()
            onEquipmentChanged?.invoke()
        }
    }

    /**
     * Logs a service event: sets [Equipment.dateOfLastService] to [serviceDate], computes
     * [Equipment.nextServiceDate] using the item's [Equipment.serviceIntervalMonths] (null
     * clears it), keeps [Equipment.actualDives] as it is, and stores the [serviceCenter] as [Equipment.lastServiceCenter].
     * No-op if [equipmentId] is not found in storage.
     */
    fun markAsServiced(equipmentId: String, serviceDate: Long, serviceCenter: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Reads the item back from storage rather than from _equipment; when the id is missing
            // it returns before any write, reload or callback.
            val item = equipmentStorage.getAll().find { it.id == equipmentId } ?: return@launch
            val intervalMonths = item.serviceIntervalMonths
            // Converts the service instant to a local date in the system zone, adds the interval
            // and returns the start of that day. Example: a 6-month interval from any time on day
            // D gives midnight on day D six months later. plusMonths clamps to the month's end, so
            // day 31 plus one month into a 30-day month gives day 30.
            val nextDate = if (intervalMonths != null) {
                try {
                    Instant.ofEpochMilli(serviceDate)
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate()
                        .plusMonths(intervalMonths.toLong())
                        .atStartOfDay(ZoneId.systemDefault())
                        .toInstant()
                        .toEpochMilli()
                } catch (_: Exception) { null }
            } else null
            equipmentStorage.update(
                item.copy(
                    dateOfLastService  = serviceDate,
                    nextServiceDate  = nextDate,
                    actualDives      = item.actualDives,
                    lastServiceCenter    = serviceCenter?.trim()?.ifBlank { null }
                )
            )
            loadEquipment()
            onEquipmentChanged?.invoke()
        }
    }

    /**
     * The per-type default rule lives in equipmentStorage; this method reloads and notifies
     * afterwards as updateEquipment does.
     */
    fun setEquipmentDefault(id: String, type: String) {
        viewModelScope.launch(Dispatchers.IO) {
            equipmentStorage.setDefaultForType(id, type)
            loadEquipment()
            onEquipmentChanged?.invoke()
        }
    }

    /**
     * Changing the type list reloads equipment and types together but does not invoke
     * onEquipmentChanged.
     */
    fun addEquipmentType(type: String) {
        viewModelScope.launch(Dispatchers.IO) {
            equipmentStorage.addType(type)
            loadEquipment()
        }
    }

    fun removeEquipmentType(type: String) {
        viewModelScope.launch(Dispatchers.IO) {
            equipmentStorage.removeType(type)
            loadEquipment()
        }
    }

    /**
     * Sorted by lowercased name, so "anna" and "Bob" come out in that order.
     */
    private fun loadBuddies() {
        viewModelScope.launch(Dispatchers.IO) {
            _buddies.value = buddyStorage.getAll().sortedBy { it.name.lowercase() }
            Log.d(TAG, "Loaded ${_buddies.value.size} buddies")
        }
    }

    fun addBuddy(buddy: Buddy) {
        viewModelScope.launch(Dispatchers.IO) {
            buddyStorage.add(buddy)
            loadBuddies()
            Log.d(TAG, "Added buddy: ${buddy.name}")
        }
    }

    fun updateBuddy(buddy: Buddy) {
        viewModelScope.launch(Dispatchers.IO) {
            buddyStorage.update(buddy)
            loadBuddies()
        }
    }

    fun deleteBuddy(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            buddyStorage.delete(id)
            loadBuddies()
        }
    }

    /**
     * Internal, so other code in the module can trigger a reload; the list is sorted by lowercased
     * name like buddies.
     */
    internal fun loadDiveCenters() {
        viewModelScope.launch(Dispatchers.IO) {
            _diveCenters.value = diveCenterStorage.getAll().sortedBy { it.name.lowercase() }
        }
    }

    fun addDiveCenter(center: DiveCenter) {
        viewModelScope.launch(Dispatchers.IO) {
            diveCenterStorage.add(center)
            loadDiveCenters()
        }
    }

    fun updateDiveCenter(center: DiveCenter) {
        viewModelScope.launch(Dispatchers.IO) {
            diveCenterStorage.update(center)
            loadDiveCenters()
        }
    }

    fun deleteDiveCenter(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            diveCenterStorage.delete(id)
            loadDiveCenters()
        }
    }

    /**
     * Same as loadDiveCenters, for dive professionals.
     */
    internal fun loadDiveProfessionals() {
        viewModelScope.launch(Dispatchers.IO) {
            _diveProfessionals.value = diveProfessionalStorage.getAll().sortedBy { it.name.lowercase() }
        }
    }

    fun addDiveProfessional(pro: DiveProfessional) {
        viewModelScope.launch(Dispatchers.IO) {
            diveProfessionalStorage.add(pro)
            loadDiveProfessionals()
        }
    }

    fun updateDiveProfessional(pro: DiveProfessional) {
        viewModelScope.launch(Dispatchers.IO) {
            diveProfessionalStorage.update(pro)
            loadDiveProfessionals()
        }
    }

    fun deleteDiveProfessional(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            diveProfessionalStorage.delete(id)
            loadDiveProfessionals()
        }
    }

    /**
     * Replaces the empty placeholder profile with the stored one; internal so other code in the
     * module can reload it.
     */
    internal fun loadProfile() {
        viewModelScope.launch(Dispatchers.IO) {
            _diverProfile.value = profileStorage.get()
        }
    }

    /**
     * Saves the completed [DiverProfile] to [DiverProfileStorage].
     */
    fun saveProfile(profile: DiverProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            // Compares against the profile read from storage, not against _diverProfile, so the
            // check reflects what is persisted even if the flow is stale.
            val existing = profileStorage.get()

            // Collect the names of fields that were set before and are cleared now.
            val changed = mutableSetOf<String>()
            // Records a field only when it goes from a value to null. Example: phone "123"
            // becoming null adds "phone"; null becoming "123", "123" becoming "456", and null
            // staying null add nothing.
            fun check(name: String, old: Any?, new: Any?) { if (old != null && new == null) changed += name }

            check("firstName", existing.firstName, profile.firstName)
            check("lastName", existing.lastName, profile.lastName)
            check("address", existing.address, profile.address)
            check("phone", existing.phone, profile.phone)
            check("emergencyContactName", existing.emergencyContactName, profile.emergencyContactName)
            check("emergencyContactRelation", existing.emergencyContactRelation, profile.emergencyContactRelation)
            check("emergencyContactEmail", existing.emergencyContactEmail, profile.emergencyContactEmail)
            check("emergencyContactPhone", existing.emergencyContactPhone, profile.emergencyContactPhone)
            check("birthDate", existing.birthDate, profile.birthDate)
            check("heightCm", existing.heightCm, profile.heightCm)
            check("weightKg", existing.weightKg, profile.weightKg)
            check("biologicalSex", existing.biologicalSex, profile.biologicalSex)
            check("fitnessLevel", existing.fitnessLevel, profile.fitnessLevel)
            check("smokingStatus", existing.smokingStatus, profile.smokingStatus)
            check("pfoStatus", existing.pfoStatus, profile.pfoStatus)
            check("dcsHistory", existing.dcsHistory, profile.dcsHistory)
            check("otherConditions", existing.otherConditions, profile.otherConditions)

            // Sorted so the stored list has a stable order. It replaces explicitClearFields on every
            // save rather than adding to the previous list.
            val profileWithChanges = profile.copy(explicitClearFields = changed.toList().sorted())

            profileStorage.save(profileWithChanges)
            // Emits the saved copy so explicitClearFields in the UI matches storage.
            _diverProfile.value = profileWithChanges
            // A null bmi is logged as 0.0; age and bmi are read from the incoming profile, not
            // from the saved copy.
            Log.d(TAG, "Saved diver profile: age=${profile.age} bmi=${"%.1f".format(profile.bmi ?: 0.0)}")
        }
    }


    /**
     * Replaces the constructor default with the stored settings.
     */
    private fun loadRiskFactorSettings() {
        viewModelScope.launch(Dispatchers.IO) {
            _riskFactorSettings.value = riskFactorSettingsStorage.get()
        }
    }

    /**
     * Emits the settings it was given once the save call returns, without reading them back from
     * storage.
     */
    fun saveRiskFactorSettings(settings: RiskFactorSettings) {
        viewModelScope.launch(Dispatchers.IO) {
            riskFactorSettingsStorage.save(settings)
            _riskFactorSettings.value = settings
        }
    }

    fun resetRiskFactorSettings() {
        viewModelScope.launch(Dispatchers.IO) {
            riskFactorSettingsStorage.reset()
            // Publishes RiskFactorSettings.DEFAULT directly instead of re-reading what storage
            // holds after the reset.
            _riskFactorSettings.value = RiskFactorSettings.DEFAULT
        }
    }

    /** Reloads all per-user settings and the sync state. */
    fun refresh() {
        // Same loaders in the same order as init; each per-user loader launches its own coroutine,
        // and loadSyncState runs inline.
        loadCylinders()
        loadEquipment()
        loadBuddies()
        loadDiveCenters()
        loadDiveProfessionals()
        loadProfile()
        loadRiskFactorSettings()
        loadSyncState()
    }

    // =========================================================================
    // Sync state
    // =========================================================================

    internal fun loadSyncState() {
        // Without SyncPreferences every sync flow keeps its previous value.
        val sp = SyncPreferences.instance ?: return

        val uid = UserSession.currentUserId
        _syncBaseUrl.value = sp.baseUrl
        // Both conditions are needed: with no current user, isSyncConnected is false whatever
        // tokens exist.
        _isSyncConnected.value = uid != null && tokenStorage.isAuthenticated(uid)
        _syncConnectedEmail.value = uid?.let { tokenStorage.getConnectedEmail(it) }
        _lastSyncTime.value = uid?.let { sp.lastSyncTime(it) }
        _autoSyncEnabled.value = sp.autoSyncEnabled
    }

    /**
     * Saves the base URL for the cloud sync server and invalidates the cached API client.
     */
    fun saveSyncBaseUrl(url: String) {
        val sp = SyncPreferences.instance ?: return
        val trimmed = url.trim()
        if (trimmed.isNotBlank()) {
            val parsed = runCatching { Uri.parse(trimmed) }.getOrNull()
            val scheme = parsed?.scheme?.lowercase()
            if ((scheme != "http" && scheme != "https") || parsed?.host.isNullOrBlank()) {
                _syncError.value = "Invalid server URL. Use http(s)://host"
                return
            }
            if (scheme == "http") {
                _syncError.value = "HTTP is disabled in production. Use https://"
                return
            }
        }
        sp.baseUrl = trimmed
        // Publishes the value read back from preferences rather than the local trimmed string.
        _syncBaseUrl.value = sp.baseUrl
        _syncError.value = null
        // Makes the API client drop its cached instance, so the next getService call uses the new
        // address.
        ApiClient.invalidate()
    }

    /**
     * Enables or disables automatic background sync.
     *
     * When enabled and connected : Schedules [SyncWorker] to run periodically.
     * Otherwise                  : Cancels the periodic schedule immediately.
     */
    fun setAutoSyncEnabled(enabled: Boolean) {
        // The preference and flow change even when not connected; scheduling needs a connection,
        // and syncSignIn schedules later if this flag is already true.
        val sp = SyncPreferences.instance ?: return
        sp.autoSyncEnabled = enabled
        _autoSyncEnabled.value = enabled
        val app = getApplication<Application>()
        if (enabled && _isSyncConnected.value) {
            SyncWorker.schedulePeriodicSync(app)
            Log.d(TAG, "Auto-sync enabled, periodic sync scheduled")
        } else {
            SyncWorker.cancelPeriodicSync(app)
            Log.d(TAG, "Auto-sync disabled, periodic sync cancelled")
        }
    }

    /**
     * Signs in to the configured sync server with the currently-active account's email and the
     * password the user typed on this screen, and stores the returned tokens for this UserId.
     */
    fun syncSignIn(password: String) {
        val sp = SyncPreferences.instance ?: return
        // Checks the base URL before the user: a blank URL sets an error, while a missing user
        // returns without any message.
        val baseUrl = sp.baseUrl
        if (baseUrl.isBlank()) {
            _syncError.value = "Enter a server URL first"
            return
        }
        val user = UserSession.currentUser.value ?: return
        viewModelScope.launch {
            _isSyncing.value = true
            _syncError.value = null
            try {
                // The trailing lambda passed to getService is empty here.
                val api = ApiClient.getService(baseUrl, tokenStorage, sp) { }
                val resp = withContext(Dispatchers.IO) {
                    // The helper syncSignInResponse makes the request on the IO dispatcher, using
                    // the session user and the typed password.
                    syncSignInResponse(api, user, password)
                }
                if (resp.isSuccessful) {
                    // A successful response with no body throws here, and the catch below reports
                    // it as "Cannot reach server".
                    val body = resp.body()!!
                    // Tokens are stored under the session user's id together with that user's
                    // email, which becomes the connected email shown.
                    tokenStorage.store(user.id, body.accessToken, body.refreshToken, user.email)
                    _isSyncConnected.value = true
                    _syncConnectedEmail.value = user.email
                    if (_autoSyncEnabled.value) {
                        SyncWorker.schedulePeriodicSync(getApplication())
                    }
                    // Start a sync right away.
                    SyncWorker.runNow(getApplication())
                } else {
                    // 401 and 429 get fixed messages; any other status shows its number, for
                    // example "Sign in failed (500)".
                    _syncError.value = when (resp.code()) {
                        401  -> "Incorrect password or account not found on this server"
                        429  -> "Too many attempts. Please wait and try again."
                        else -> "Sign in failed (${resp.code()})"
                    }
                }
            } catch (e: Exception) {
                // Any exception, including one from token storage or scheduling after a successful
                // response, ends up as this message.
                _syncError.value = "Cannot reach server: ${e.message}"
                Log.w(TAG, "syncSignIn error", e)
            } finally {
                // The busy flag is cleared on success, error response and exception alike.
                _isSyncing.value = false
            }
        }
    }

    /**
     * Creates a cloud account for the current user on the configured server and connects it.
     *
     * @param password The user's account password.
     * @param onDone   Called with an error message (empty on success).
     */
    fun createCloudAccount(password: String, onDone: (String) -> Unit) {
        // The checks run in order (configuration, then session user, then password) on the calling
        // thread; the first failure is reported through onDone and nothing is launched.
        val sp = SyncPreferences.instance
        val baseUrl = sp?.baseUrl?.takeIf { it.isNotBlank() }
        val user = UserSession.currentUser.value
        if (sp == null || baseUrl == null) {
            onDone("Server URL is not configured.")
            return
        }
        if (user == null) {
            onDone("No active user session.")
            return
        }

        // The password must match the local account password before any network call.
        if (!UserSession.verifyPassword(password)) {
            onDone("Incorrect password.")
            return
        }

        viewModelScope.launch {
            // The job reports null on success; it is mapped to the empty string, which callers
            // read as success.
            CreateCloudAccountJob(baseUrl, this@SettingsViewModel, sp, user, { onDone(it ?: "") }, password).run()
        }
    }

    /**
     * Signs out: clears all local tokens for this UserId, cancels sync work, and
     * best-effort revokes the refresh token server-side.
     */
    fun syncSignOut() {
        // The refresh token is read before clear, because clear removes it for this id.
        val uid = UserSession.currentUserId ?: return
        val refreshToken = tokenStorage.getRefreshToken(uid)
        // The local sign-out (tokens cleared, sync work cancelled, flows reset) happens whether or
        // not the server can be reached.
        tokenStorage.clear(uid)
        SyncWorker.cancel(getApplication())
        _isSyncConnected.value = false
        _syncConnectedEmail.value = null

        if (refreshToken != null) {
            val baseUrl = SyncPreferences.instance?.baseUrl
                ?.takeIf { it.isNotBlank() } ?: return
            viewModelScope.launch(Dispatchers.IO) {
                // Runs on IO; its result is not checked.
                logoutFromServer(baseUrl, refreshToken)
            }
        }
    }

    /** Triggers an immediate foreground sync against the configured server. */
    fun syncNow() {
        // Returns without any feedback while another sync action or a sign-in holds the busy flag.
        if (_isSyncing.value) return
        viewModelScope.launch {
            _isSyncing.value = true
            _syncError.value = null
            _syncProgress.value = "Starting sync…"

            val result = withContext(Dispatchers.IO) {
                // The job receives this ViewModel and runs on the IO dispatcher; the result is
                // mapped on the main thread below.
                SyncResultJob(this@SettingsViewModel).run()
            }

            // Only Success keeps a progress line; AuthExpired also marks the account disconnected
            // in the flows, while stored tokens are not touched here.
            when (result) {
                is SyncResult.Success -> {
                    _syncProgress.value = "Done — ${result.pushed} uploaded, ${result.pulled} received."
                    // Reloads sync state so lastSyncTime shows the new value.
                    loadSyncState()
                }
                SyncResult.AuthExpired -> {
                    _syncError.value = "Session expired. Please sign in again."
                    _isSyncConnected.value = false
                    _syncConnectedEmail.value = null
                    _syncProgress.value = null
                }
                SyncResult.VersionMismatch -> {
                    _syncError.value = "Server version mismatch. Please update the app."
                    _syncProgress.value = null
                }
                is SyncResult.NetworkError -> {
                    _syncError.value = "Sync failed: ${result.message}"
                    _syncProgress.value = null
                }
                SyncResult.NotConfigured -> {
                    _syncError.value = "Sync not configured. Check settings."
                    _syncProgress.value = null
                }
                SyncResult.NotAuthenticated -> {
                    _syncError.value = "Not authenticated. Please sign in first."
                    _syncProgress.value = null
                }
                SyncResult.EmailNotVerified -> {
                    _syncError.value = "Sync paused — verify your email to enable sync."
                    _syncProgress.value = null
                }
            }
            // Cleared after the result is mapped, which allows the next sync action to start.
            _isSyncing.value = false
        }
    }

    /**
     * Runs a sync in a fresh sync session and reports the result.
     */
    fun resetFreshSyncSession() {
        // Same flow and result messages as syncNow; only the job used and the start and success
        // texts differ.
        if (_isSyncing.value) return
        viewModelScope.launch {
            _isSyncing.value = true
            _syncError.value = null
            _syncProgress.value = "Preparing fresh sync session…"

            val result = withContext(Dispatchers.IO) {
                ResetFreshSyncResultJob(this@SettingsViewModel).run()
            }

            when (result) {
                is SyncResult.Success -> {
                    _syncProgress.value = "Fresh session complete — ${result.pushed} uploaded, ${result.pulled} received."
                    loadSyncState()
                }
                SyncResult.AuthExpired -> {
                    _syncError.value = "Session expired. Please sign in again."
                    _isSyncConnected.value = false
                    _syncConnectedEmail.value = null
                    _syncProgress.value = null
                }
                SyncResult.VersionMismatch -> {
                    _syncError.value = "Server version mismatch. Please update the app."
                    _syncProgress.value = null
                }
                is SyncResult.NetworkError -> {
                    _syncError.value = "Sync failed: ${result.message}"
                    _syncProgress.value = null
                }
                SyncResult.NotConfigured -> {
                    _syncError.value = "Sync not configured. Check settings."
                    _syncProgress.value = null
                }
                SyncResult.NotAuthenticated -> {
                    _syncError.value = "Not authenticated. Please sign in first."
                    _syncProgress.value = null
                }
                SyncResult.EmailNotVerified -> {
                    _syncError.value = "Sync paused — verify your email to enable sync."
                    _syncProgress.value = null
                }
            }
            _isSyncing.value = false
        }
    }

    /**
     * Marks all dives for this account as needing re-upload, then immediately runs a sync.
     */
    fun reuploadAllDivesNow() {
        // Two IO phases: first mark this account's dives for upload, then run a sync. Example: 12
        // marked dives shows "Uploading 12 dive(s)…", and the final pushed count comes from the
        // sync, so it can differ from 12.
        if (_isSyncing.value) return
        viewModelScope.launch {
            _isSyncing.value = true
            _syncError.value = null
            _syncProgress.value = "Preparing dives for re-upload…"

            val markedDirty = withContext(Dispatchers.IO) {
                MarkDivesForResyncJob(this@SettingsViewModel).run()
            }
            SyncLogger.i(TAG, "reuploadAllDivesNow: markedDirty=$markedDirty")
            _syncProgress.value = "Uploading $markedDirty dive(s)…"

            val result = withContext(Dispatchers.IO) {
                ReuploadResultJob(this@SettingsViewModel).run()
            }

            when (result) {
                is SyncResult.Success -> {
                    _syncProgress.value =
                        "Re-upload complete — ${result.pushed} uploaded, ${result.pulled} received."
                    loadSyncState()
                }
                SyncResult.AuthExpired -> {
                    _syncError.value = "Session expired. Please sign in again."
                    _isSyncConnected.value = false
                    _syncConnectedEmail.value = null
                    _syncProgress.value = null
                }
                SyncResult.VersionMismatch -> {
                    _syncError.value = "Server version mismatch. Please update the app."
                    _syncProgress.value = null
                }
                is SyncResult.NetworkError -> {
                    _syncError.value = "Sync failed: ${result.message}"
                    _syncProgress.value = null
                }
                SyncResult.NotConfigured -> {
                    _syncError.value = "Sync not configured. Check settings."
                    _syncProgress.value = null
                }
                SyncResult.NotAuthenticated -> {
                    _syncError.value = "Not authenticated. Please sign in first."
                    _syncProgress.value = null
                }
                SyncResult.EmailNotVerified -> {
                    _syncError.value = "Sync paused — verify your email to enable sync."
                    _syncProgress.value = null
                }
            }
            _isSyncing.value = false
        }
    }

    /** Requests an immediate refresh of the home screen widget. */
    fun refreshWidgetNow() {
        // Passes the application context to the widget provider's refresh request.
        WelvaVoWidgetProvider.requestRefresh(getApplication())
    }

    /**
     * Lets the UI dismiss the current error; the flow goes back to null.
     */
    fun clearSyncError() { _syncError.value = null }

    /**
     * Calls [BackupExporter.export] on a background thread and emits the result into [backupState].
     * Requires [password] to be the current account password.
     */
    fun exportFullBackup(password: String) {
        // Returns silently when no user is active or an export is already running; a wrong
        // password sets Failed without launching.
        val userId = UserSession.currentUserId ?: return
        if (_backupState.value is BackupState.Working) return
        if (!UserSession.verifyPassword(password)) {
            _backupState.value = BackupState.Failed("Invalid account password.")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            _backupState.value = BackupState.Working
            // A null URI from the exporter becomes Failed with a generic message; a non-null one
            // is published in Done.
            val uri = BackupExporter.export(getApplication(), userId, password)
            _backupState.value = if (uri != null) BackupState.Done(uri)
                                 else BackupState.Failed("Export failed. Please try again.")
        }
    }

    /** Resets [backupState] back to [BackupState.Idle] so the UI can start a new export. */
    fun resetBackupState() { _backupState.value = BackupState.Idle }

    /**
     * Returns a content URI for the last import-session log file, or null if it does not exist.
     */
    fun getImportLogUri(): Uri? {
        val app  = getApplication<Application>()
        // Fixed file name in the app's private files directory.
        val file = File(app.filesDir, "last_import_sessions.json")
        if (!file.exists()) return null
        // The authority is the package name plus ".fileprovider"; FileProvider throws if no
        // provider with that authority and a path covering filesDir is declared.
        return FileProvider.getUriForFile(
            app, "${app.packageName}.fileprovider", file
        )
    }

    /** Returns the raw log file so callers can read its content directly. Null if not written. */
    fun getLastImportLog(): File? {
        // Same fixed path as getImportLogUri, returned as a plain File.
        val file = File(getApplication<Application>().filesDir, "last_import_sessions.json")
        return if (file.exists()) file else null
    }

    /** Validates the backup at [uri] against the provided account [password] and asks for confirmation. */
    fun validateBackup(uri: Uri, password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Validating is shown before the password check, so a wrong password moves straight to
            // Failed.
            _restoreState.value = RestoreState.Validating
            if (!UserSession.verifyPassword(password)) {
                _restoreState.value = RestoreState.Failed("Invalid account password.")
                return@launch
            }
            val manifest = BackupRestorer.readManifest(getApplication(), uri, password)
            // Only manifest version 1 is accepted; a null manifest, from an unreadable file or
            // wrong password, and any other version share one message.
            _restoreState.value = if (manifest != null && manifest.version == 1)
                RestoreState.AwaitingConfirmation(manifest)
            else
                RestoreState.Failed("Invalid backup file or password.")
        }
    }

    /** Replaces all current data with the contents of the validated backup at [uri]. */
    fun confirmRestore(uri: Uri, password: String) {
        // Proceeds only from AwaitingConfirmation, and the manifest comes from that state, not
        // from the caller.
        val awaiting = _restoreState.value as? RestoreState.AwaitingConfirmation ?: return
        // compareAndSet lets only one caller move the state to Restoring; a second call finds
        // Restoring and returns.
        if (!_restoreState.compareAndSet(awaiting, RestoreState.Restoring)) return
        val manifest = awaiting.manifest
        viewModelScope.launch(Dispatchers.IO) {
            _restoreState.value = RestoreState.Restoring
            // Any throwable from the restore becomes Failed with its message, or "Restore failed"
            // when it has none; on success the timestamp is set before Done.
            runCatching {
                BackupRestorer.restore(getApplication(), uri, manifest, password)
            }.fold(
                onSuccess = {
                    _restoreCompletedAt.value = System.currentTimeMillis()
                    _restoreState.value = RestoreState.Done
                },
                onFailure = { _restoreState.value = RestoreState.Failed(it.message ?: "Restore failed") }
            )
        }
    }

    /** Resets the restore state machine back to [RestoreState.Idle]. */
    fun resetRestoreState() { _restoreState.value = RestoreState.Idle }

    /**
     * Idle, then Working, then Done or Failed; resetBackupState goes back to Idle.
     */
    sealed class BackupState {
        object Idle    : BackupState()
        object Working : BackupState()
        data class Done(val uri: Uri)     : BackupState()
        data class Failed(val reason: String) : BackupState()
    }

    /**
     * Idle, then Validating, then AwaitingConfirmation or Failed; confirmation leads to Restoring
     * and then Done or Failed; resetRestoreState goes back to Idle.
     */
    sealed class RestoreState {
        object Idle    : RestoreState()
        object Validating : RestoreState()
        data class AwaitingConfirmation(val manifest: BackupRestorer.BackupManifest) : RestoreState()
        object Restoring  : RestoreState()
        object Done    : RestoreState()
        data class Failed(val reason: String) : RestoreState()
    }

    // =========================================================================
    // Delete account
    // =========================================================================

    private val _deleteAccountState = MutableStateFlow<DeleteAccountState>(DeleteAccountState.Idle)
    /**
     * Shows the delete-account dialog flow: Checking or Deleting while busy, a prompt, then Done.
     */
    val deleteAccountState: StateFlow<DeleteAccountState> = _deleteAccountState.asStateFlow()

    /**
     * Begins account deletion. Silently performs a server health check and shows the appropriate
     * dialog: choice prompt when reachable, local-only warning when not.
     */
    fun startDeleteAccount() {
        // With no access token for this user, the account is deleted locally at once with no
        // prompt. Otherwise the prompt depends on reachability, and a missing connected email is
        // shown as an empty string.
        val uid = UserSession.currentUserId ?: return
        viewModelScope.launch(Dispatchers.IO) {
            _deleteAccountState.value = DeleteAccountState.Checking
            if (tokenStorage.getAccessToken(uid) == null) {
                // Account was never sync-connected — skip straight to local-only deletion.
                deleteLocally(uid)
                _deleteAccountState.value = DeleteAccountState.Done
                return@launch
            }
            val email = tokenStorage.getConnectedEmail(uid) ?: ""
            _deleteAccountState.value = if (isServerReachable()) {
                DeleteAccountState.PromptServerDelete(serverEmail = email)
            } else {
                DeleteAccountState.PromptLocalOnly(serverEmail = email)
            }
        }
    }

    /**
     * Performs the deletion selected by the user.
     * @param deleteFromServer true → delete the account on the sync server, then delete locally.
     *                         false → delete locally only.
     */
    fun confirmDeleteAccount(deleteFromServer: Boolean) {
        // With false, deletes locally only. With true, the server delete must succeed first; if it
        // fails nothing local is removed and the state returns to PromptLocalOnly, so the user has
        // to confirm again.
        val uid = UserSession.currentUserId ?: return
        viewModelScope.launch(Dispatchers.IO) {
            _deleteAccountState.value = DeleteAccountState.Deleting
            if (!deleteFromServer) {
                deleteLocally(uid)
                _deleteAccountState.value = DeleteAccountState.Done
                return@launch
            }

            val serverOk = tryDeleteFromServer()
            if (!serverOk) {
                // Server delete failed — fall back to local-only prompt.
                val email = tokenStorage.getConnectedEmail(uid) ?: ""
                _deleteAccountState.value = DeleteAccountState.PromptLocalOnly(serverEmail = email)
                return@launch
            }
            deleteLocally(uid)
            _deleteAccountState.value = DeleteAccountState.Done
        }
    }

    fun resetDeleteAccountState() { _deleteAccountState.value = DeleteAccountState.Idle }

    private fun deleteLocally(userId: String) {
        // Local deletion is entirely UserSession.deleteUser for this id.
        UserSession.deleteUser(userId)
    }

    /**
     * A 401 counts as reachable because the server answered; a missing URL or preferences, any
     * exception and other error codes give false. The returns inside runCatching leave the whole
     * function, since runCatching is inline.
     */
    private suspend fun isServerReachable(): Boolean {
        return runCatching {
            val baseUrl = SyncPreferences.instance?.baseUrl?.takeIf { it.isNotBlank() } ?: return false
            val sp = SyncPreferences.instance ?: return false
            val api = ApiClient.getService(baseUrl, tokenStorage, sp) { }
            api.handshake().let { it.isSuccessful || it.code() == 401 }
        }.getOrDefault(false)
    }

    /**
     * A 404 counts as success, treating an account the server no longer has as deleted; any
     * exception gives false.
     */
    private suspend fun tryDeleteFromServer(): Boolean {
        return runCatching {
            val baseUrl = SyncPreferences.instance?.baseUrl?.takeIf { it.isNotBlank() } ?: return false
            val sp = SyncPreferences.instance ?: return false
            val api = ApiClient.getService(baseUrl, tokenStorage, sp) { }
            val resp = api.deleteAccount()
            resp.isSuccessful || resp.code() == 404
        }.getOrDefault(false)
    }

    companion object {
        /**
         * Log tag used by Log calls and by SyncLogger in this class.
         */
        private const val TAG = "SettingsViewModel"
    }
}
