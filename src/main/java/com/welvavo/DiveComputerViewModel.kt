/*
 * Runs a dive computer session for the UI. It opens a BLE or USB serial transport, hands it to the
 * native bridge, and reports progress through the StateFlows declared below. Each native call runs
 * under nativeLock, so only one call reaches the bridge at a time. Transports are closed before
 * nativeDisconnect, so a blocked native read ends and releases the lock. Enumeration and download
 * runs carry generation counters and abort flags, and disconnect bumps both so a running job can
 * tell it has been superseded. Teardowns are chained through teardownJob, and both awaitTeardown
 * and the quick check join it before a new session starts.
 */
package com.welvavo

import android.app.Application
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Dive computer session: connection (BLE or USB serial), header enumeration, download of the
 * selected dives into the logbook, download conflicts and the dashboard's quick check for new dives.
 * Native calls go through [bridge] and are serialized by [nativeLock].
 */
class DiveComputerViewModel(application: Application) : AndroidViewModel(application) {

    internal val bridge = DiveComputerBridge()
    /**
     * Each native bridge call in this class (connect, enumerate and disconnect) is wrapped in
     * withLock on this mutex, so a teardown waits until a running native operation returns.
     */
    internal val nativeLock = Mutex()
    /**
     * Set only after the transport has connected; connectUsb and the quick check also require the
     * native connect to succeed. disconnect and awaitTeardown treat a non-null value as a live
     * session.
     */
    internal var bleTransport: BleTransport? = null
    internal var usbTransport: UsbSerialTransport? = null
    internal val dcStorage = DiveComputerStorage(application)
    internal val importLogger = DiveImportLogger(application)
    internal val repository = DiveRepository(application)
    internal val gson = Gson()
    private val briefingStorage = BriefingStorage(application)

    /** Id the dives of the connected computer are stored under (the saved computer's key). */
    internal var currentDeviceId: String? = null
    internal var currentDeviceName: String? = null

    /**
     * Volatile because the IO coroutines read these values while the main thread bumps them. A run
     * compares its captured generation with the current one to learn that disconnect or a newer
     * run has replaced it. The quick check and enumerateHeaders share the enumeration counter.
     */
    @Volatile internal var enumerateGeneration = 0
    @Volatile internal var enumerateAborted = false
    @Volatile internal var downloadGeneration = 0
    @Volatile internal var downloadAborted = false
    /**
     * The enumerate and download jobs are kept so that the next run can be given its predecessor.
     * teardownJob is the tail of the teardown chain.
     */
    private var enumerateJob: Job? = null
    private var downloadJob: Job? = null
    private var quickCheckJob: Job? = null
    private var teardownJob: Job? = null

    internal val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState

    internal val _usbDevices = MutableStateFlow<List<UsbDevice>>(emptyList())
    val usbDevices: StateFlow<List<UsbDevice>> = _usbDevices

    /**
     * Read from storage synchronously when the view model is built; every later save or delete
     * reloads the whole list.
     */
    internal val _rememberedComputers = MutableStateFlow(dcStorage.loadAll())
    val rememberedComputers: StateFlow<List<RememberedDiveComputer>> = _rememberedComputers

    internal val _computerCheckState = MutableStateFlow<ComputerCheckState>(ComputerCheckState.Idle)
    val computerCheckState: StateFlow<ComputerCheckState> = _computerCheckState

    internal val _enumerateState = MutableStateFlow<EnumerateState>(EnumerateState.Idle)
    val enumerateState: StateFlow<EnumerateState> = _enumerateState

    internal val _availableHeaders = MutableStateFlow<List<DiveHeader>>(emptyList())
    val availableHeaders: StateFlow<List<DiveHeader>> = _availableHeaders

    internal val _selectedHeaderIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedHeaderIds: StateFlow<Set<String>> = _selectedHeaderIds

    internal val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState

    internal val _sessionDives = MutableStateFlow<List<DiveLog>>(emptyList())
    val sessionDives: StateFlow<List<DiveLog>> = _sessionDives

    // ── Connect ───────────────────────────────────────────────────────────────

    fun connect(deviceAddress: String, deviceName: String) {
        _connectionState.value = ConnectionState.Connecting
        importLogger.connectAttempt("BLE", deviceAddress)
        // The storage key is derived from the BLE address. Any dives downloaded in this session
        // are stored under that key.
        currentDeviceId = DiveComputerStorage.bleKey(deviceAddress)
        currentDeviceName = deviceName
        viewModelScope.launch(Dispatchers.IO) { connectDevice(deviceName, deviceAddress) }
    }

    fun connect(device: BleDevice) = connect(device.id, device.name)

    /**
     * Connects in two stages: first the USB serial transport, then the native library on top of
     * it. Each stage reports its own failure code through importLogger and the Error state.
     */
    fun connectUsb(device: UsbDevice, modelName: String) {
        _connectionState.value = ConnectionState.Connecting
        importLogger.connectAttempt("USB", device.deviceName)
        val key = DiveComputerStorage.usbKey(device.vendorId, device.productId)
        currentDeviceId = key
        currentDeviceName = modelName
        viewModelScope.launch(Dispatchers.IO) {
            // Records the transport once connect has returned, so the catch block can close it if
            // a later step throws.
            var opened: UsbSerialTransport? = null
            try {
                val transport = UsbSerialTransport(getApplication())
                val rc = transport.connect(device)
                opened = transport
                if (rc != 0) {
                    // For a transport failure, the native result slot is logged as null because
                    // the native side was never called.
                    importLogger.connectDone(rc, null)
                    _connectionState.value = ConnectionState.Error("USB connection failed (code $rc)")
                    return@launch
                }
                val result = nativeLock.withLock { bridge.nativeConnectUsb(modelName, transport) }
                if (result != 0) {
                    // For a native init failure the transport code is logged as 0 and the native
                    // rc is logged beside it. The opened transport is closed here because it was
                    // never stored in usbTransport.
                    importLogger.connectDone(0, result)
                    transport.disconnect()
                    _connectionState.value = ConnectionState.Error("libdivecomputer init failed (rc=$result)")
                    return@launch
                }
                importLogger.connectDone(0, 0)
                // The transport is stored only after the native session exists. The catch block
                // relies on this when it decides whether nativeDisconnect is needed.
                usbTransport = transport
                dcStorage.save(RememberedDiveComputer(
                    key = key,
                    transport = "USB",
                    modelName = modelName,
                    displayName = device.productName ?: modelName,
                    lastConnectedAt = nowUtcIso(),
                ))
                _rememberedComputers.value = dcStorage.loadAll()
                _connectionState.value = ConnectionState.Connected
            } catch (e: Exception) {
                // If something throws after usbTransport was assigned, such as the storage save, a
                // native session is open and is closed under the lock. If the failure came
                // earlier, only the transport is closed.
                if (opened != null) {
                    val stored = usbTransport === opened
                    if (stored) usbTransport = null
                    try { opened.disconnect() } catch (_: Exception) {}
                    if (stored) nativeLock.withLock { bridge.nativeDisconnect() }
                }
                _connectionState.value = ConnectionState.Error(e.message ?: "Unknown error")
            }
        }
    }

    fun refreshUsbDevices() {
        val usbManager = getApplication<Application>().getSystemService(Context.USB_SERVICE) as? UsbManager
        _usbDevices.value = usbManager?.deviceList?.values?.toList() ?: emptyList()
    }

    /** Models the native library supports over [transportMask] (1 = serial, 32 = BLE). */
    fun getSupportedDevices(transportMask: Int): List<SupportedDevice> = try {
        val json = bridge.nativeGetSupportedDevices(transportMask)
        // Gson returns null for a JSON "null" body, and that case becomes an empty list. A parse
        // or native failure is logged and also gives an empty list.
        gson.fromJson<List<SupportedDevice>>(json, object : TypeToken<List<SupportedDevice>>() {}.type)
            ?: emptyList()
    } catch (e: Exception) {
        Log.e("DiveComputerVM", "getSupportedDevices failed", e)
        emptyList()
    }

    fun notifyBleScanStarted() = importLogger.scanAttempt("BLE", null)

    fun notifyBleScanFailed(errorCode: Int) = importLogger.scanFailed(errorCode)

    fun deleteRememberedComputer(key: String) {
        dcStorage.delete(key)
        // The list is reloaded from storage rather than edited in memory, so it matches what
        // storage holds after the delete.
        _rememberedComputers.value = dcStorage.loadAll()
    }

    // ── Teardown ──────────────────────────────────────────────────────────────

    /**
     * Aborts running enumerations and downloads, closes the transports and then the native
     * session off the main thread; [awaitTeardown] waits for that.
     */
    fun disconnect() {
        // Both abort flags and both generations change before the transports are released. A
        // running enumeration or download therefore sees that it is stale before its native read
        // fails.
        enumerateAborted = true
        downloadAborted = true
        enumerateGeneration++
        downloadGeneration++
        quickCheckJob?.cancel()
        val ble = bleTransport
        val usb = usbTransport
        bleTransport = null
        usbTransport = null
        currentDeviceId = null
        currentDeviceName = null
        _connectionState.value = ConnectionState.Disconnected
        _enumerateState.value = EnumerateState.Idle
        _downloadState.value = DownloadState.Idle
        // Each teardown first waits for the previous one, so two quick disconnects never run
        // nativeDisconnect concurrently. nativeDisconnect is skipped when no transport had been
        // opened.
        val prev = teardownJob
        teardownJob = viewModelScope.launch(Dispatchers.IO) {
            prev?.join()
            // Closing the transports first makes a blocked native read fail, so the lock frees.
            try { ble?.disconnect() } catch (_: Exception) {}
            try { usb?.disconnect() } catch (_: Exception) {}
            if (ble != null || usb != null) {
                nativeLock.withLock { bridge.nativeDisconnect() }
            }
        }
    }

    /** Ends a live session, if any, and returns once its teardown has finished. */
    suspend fun awaitTeardown() {
        // The session counts as live when either transport or currentDeviceId is set. If none is
        // set, this only waits for a teardown that is already running.
        if (bleTransport != null || usbTransport != null || currentDeviceId != null) disconnect()
        teardownJob?.join()
    }

    // ── Quick check ───────────────────────────────────────────────────────────

    fun resetComputerCheck() {
        _computerCheckState.value = ComputerCheckState.Idle
    }

    /** Checks the most recently used BLE computer for new dives, or reports that none is saved. */
    fun quickDeltaCheck() {
        // The first saved BLE computer in the order loadAll returns is used. USB computers are
        // never quick-checked.
        val computer = dcStorage.loadAll().firstOrNull { it.transport == "BLE" }
        if (computer == null) {
            _computerCheckState.value = ComputerCheckState.NoComputerSaved
            return
        }
        // The BLE address is the storage key without its "ble_" prefix; a key without that prefix
        // is used unchanged.
        val address = computer.key.removePrefix("ble_")
        // Any open session is torn down first. The body then joins teardownJob before it connects.
        if (bleTransport != null || usbTransport != null || currentDeviceId != null) disconnect()
        quickCheckJob = viewModelScope.launch(Dispatchers.IO) { quickDeltaCheck(address, computer.modelName) }
    }

    /**
     * Connects to the computer, enumerates headers newer than the stored newest fingerprint, and
     * either leaves the session open with the new dives preselected or disconnects when nothing is
     * new. A failure or a missing device ends in DeviceNotFound.
     */
    internal suspend fun runQuickDeltaCheckBody(address: String, name: String) {
        _computerCheckState.value = ComputerCheckState.Scanning(0)
        teardownJob?.join()
        // Claims a new enumeration generation and clears the abort flag, so a disconnect during
        // this check can be detected afterwards.
        val gen = ++enumerateGeneration
        enumerateAborted = false
        // The watchdog runs in viewModelScope alongside this body, and the finally block cancels
        // it on every exit path.
        val watchdog = viewModelScope.launch { DiveComputerViewModelWatchdog(this@DiveComputerViewModel).run() }
        // Holds a transport that is connected but not yet stored in bleTransport. Only the catch
        // block closes it, because disconnect() does not see it.
        var pending: BleTransport? = null
        try {
            importLogger.connectAttempt("BLE", address)
            val transport = BleTransport(getApplication(), BleProfiles.forDeviceName(name))
            pending = transport
            val rc = withContext(Dispatchers.IO) { transport.connect(address) }
            if (rc != 0) {
                importLogger.connectDone(rc, null)
                _computerCheckState.value = ComputerCheckState.DeviceNotFound
                return
            }
            bleTransport = transport
            pending = null
            // bleTransport is already set at this point, so a concurrent disconnect can close the
            // transport and make this native call fail.
            val result = nativeLock.withLock { bridge.nativeConnect(address, name, transport) }
            if (result != 0) {
                importLogger.connectDone(0, result)
                bleTransport = null
                transport.disconnect()
                _computerCheckState.value = ComputerCheckState.DeviceNotFound
                return
            }
            importLogger.connectDone(0, 0)
            val deviceId = DiveComputerStorage.bleKey(address)
            currentDeviceId = deviceId
            currentDeviceName = name
            _connectionState.value = ConnectionState.Connected

            val newestFingerprint = repository.getNewestFingerprint(deviceId)
            importLogger.sessionStart(name, deviceId, "BLE", "quick-check", newestFingerprint)
            // Fingerprints of all stored dives are passed to the callback, presumably so it can
            // flag headers already in the logbook; headers arrive in the local list.
            val known = repository.allStoredImportFingerprints()
            val headers = mutableListOf<DiveHeader>()
            nativeLock.withLock {
                bridge.nativeEnumerateHeaders(QuickDeltaCheckCallback(this, gen, known, headers), newestFingerprint)
            }
            // If disconnect or a newer enumeration ran meanwhile, the results are dropped and no
            // state is published.
            if (enumerateAborted || gen != enumerateGeneration) return
            // Example: 5 headers, 2 of them new, logs enumerateDone(2, 3), publishes Ready(5), and
            // preselects the ids of those 2 headers.
            val newCount = headers.count { it.isNew }
            importLogger.enumerateDone(newCount, headers.size - newCount)
            importLogger.flush()
            if (newCount > 0) {
                // The headers stay published and the session stays open for the "select" route.
                _availableHeaders.value = headers.sortedWith(DescendingDatetimeComparator())
                _selectedHeaderIds.value = headers.filter { it.isNew }.map { it.id }.toSet()
                _enumerateState.value = EnumerateState.Ready(headers.size)
                _computerCheckState.value = ComputerCheckState.NewDivesFound(newCount, address, name)
            } else {
                _computerCheckState.value = ComputerCheckState.UpToDate
                disconnect()
            }
        } catch (e: Exception) {
            try { pending?.disconnect() } catch (_: Exception) {}
            // The pending transport is closed even on cancellation; the cancellation is then
            // rethrown so the coroutine still ends as cancelled.
            if (e is CancellationException) throw e
            Log.e("DiveComputerVM", "quickDeltaCheck failed", e)
            if (bleTransport != null) disconnect()
            _computerCheckState.value = ComputerCheckState.DeviceNotFound
        } finally {
            watchdog.cancel()
        }
    }

    // ── Headers and download ──────────────────────────────────────────────────

    /** Lists the headers of the connected computer: all of them, or only those newer than the stored newest. */
    fun enumerateHeaders(fullImport: Boolean = false) {
        val deviceId = currentDeviceId ?: return
        val gen = ++enumerateGeneration
        // Setting the abort flag and the new generation signals an enumeration that is already
        // running to stop. The previous job is passed to the body, which receives it as prev.
        enumerateAborted = true
        val prev = enumerateJob
        enumerateJob = viewModelScope.launch(Dispatchers.IO) {
            enumerateHeadersBody(this, prev, gen, deviceId, fullImport)
        }
    }

    fun toggleHeader(id: String) {
        val current = _selectedHeaderIds.value
        _selectedHeaderIds.value = if (id in current) current - id else current + id
    }

    fun downloadSelected() {
        val deviceId = currentDeviceId ?: return
        // The selection is captured before launch, so toggles made during the download do not
        // change what is fetched.
        val selected = _selectedHeaderIds.value
        if (selected.isEmpty()) return
        val gen = ++downloadGeneration
        downloadAborted = true
        val prev = downloadJob
        // The ids are joined into a JSON-style array through FingerprintsJsonTransform, so two ids
        // give "[" + t(a) + "," + t(b) + "]".
        val fingerprintsJson = selected.joinToString(",", "[", "]", transform = FingerprintsJsonTransform)
        val deviceName = currentDeviceName ?: ""
        downloadJob = viewModelScope.launch(Dispatchers.IO) {
            downloadSelected(this, prev, gen, deviceId, selected, deviceName, fingerprintsJson)
        }
    }

    fun decideConflict(index: Int, decision: ConflictDecision) {
        val state = _downloadState.value as? DownloadState.Conflicts ?: return
        // Adding a pair to the map replaces any earlier decision for the same index.
        _downloadState.value = state.copy(decisions = state.decisions + (index to decision))
    }

    fun resolveConflicts() {
        val state = _downloadState.value as? DownloadState.Conflicts ?: return
        val deviceId = currentDeviceId ?: return
        // The isResolving flag is set before the launch, so a second tap during resolution does
        // nothing.
        if (state.isResolving) return
        _downloadState.value = state.copy(isResolving = true)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                resolveDownloadConflicts(state, deviceId)
            } catch (e: Exception) {
                _downloadState.value = DownloadState.Error(e.message ?: "Conflict resolution failed")
            }
        }
    }

    // ── Helpers of the extension files ────────────────────────────────────────

    /** One dive as the native side reports it; the fingerprint becomes both id and externalId. */
    internal fun parseDive(diveJson: String, deviceName: String): DiveLog? = try {
        // The fingerprint is read from the raw JSON separately from the Gson mapping. A missing or
        // blank fingerprint, a JSON null dive, or malformed JSON (logged) all give null.
        val fingerprint = JsonParser.parseString(diveJson).asJsonObject.get("fingerprint")?.asString
        val dive = gson.fromJson(diveJson, DiveLog::class.java)
        if (fingerprint.isNullOrBlank() || dive == null) null
        else dive.copy(
            id = fingerprint,
            externalId = fingerprint,
            deviceName = deviceName,
            deviceId = currentDeviceId ?: "",
        )
    } catch (e: Exception) {
        Log.e("DiveComputerVM", "parseDive failed", e)
        null
    }

    internal fun unlinkPlansForDiveIds(ids: Set<String>) {
        // Only dives that have both a briefing day id and a briefing dive id are unlinked. Ids
        // that match no stored dive are ignored.
        repository.loadAllDives().filter { it.id in ids }.forEach { dive ->
            val dayId = dive.linkedBriefingDayId
            val diveId = dive.linkedBriefingDiveId
            if (dayId != null && diveId != null) briefingStorage.markDiveUnlinked(dayId, diveId)
        }
    }

    override fun onCleared() {
        super.onCleared()
        try { bleTransport?.disconnect() } catch (_: Exception) {}
        try { usbTransport?.disconnect() } catch (_: Exception) {}
        if (bleTransport != null || usbTransport != null) {
            // viewModelScope is already cancelled when onCleared runs, so the native disconnect is
            // launched in a fresh IO scope. The transports were closed just before, so a blocked
            // native read can end and release the lock.
            CoroutineScope(Dispatchers.IO).launch { nativeLock.withLock { bridge.nativeDisconnect() } }
        }
    }
}
