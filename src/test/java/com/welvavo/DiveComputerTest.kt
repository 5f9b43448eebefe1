/*
 * Runs dive computer jobs from connection to logbook. Each test points the "divesync.sim.file"
 * property at a fresh copy of the simulated device data and may attach a fake serial cable to
 * Robolectric's UsbManager. It connects a DiveComputerViewModel, then lists headers, downloads and
 * resolves conflicts while awaiting the view model's state flows. Results are read off the main
 * thread from DiveRepository and PostDiveInterviewStorage, and the database is reset before and
 * after each test.
 */
package com.welvavo

import android.app.Application
import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Dive computer jobs through DiveComputerViewModel, the stand-in divesync library and the simulated
 * device file (src/test/resources/divesync-sim.jsonl), connected over USB serial (Robolectric's USB
 * shadows carry UsbSerialTransport; its BLE shadows give no GATT link, so BleTransport is not run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiveComputerTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A device key for dives logged elsewhere; their times match the simulated dives, so those
     * dives conflict with them.
     */
    private val otherDevice = "ble_AA:BB:CC:DD:EE:FF"

    @Before
    fun setUp() {
        SoftwareAndroidKeyStore.install()
        resetDb()
        // The resource is copied to a real file so that its path can be passed through a system
        // property.
        val sim = File.createTempFile("divesync-sim", ".jsonl")
        javaClass.getResourceAsStream("/divesync-sim.jsonl")!!.use { input -> sim.outputStream().use { input.copyTo(it) } }
        System.setProperty("divesync.sim.file", sim.absolutePath)
    }

    @After
    fun tearDown() = resetDb()

    /** A CDC serial cable (class 10 interface with bulk in/out) attached with permission granted. */
    private fun attachUsbCable(): UsbDevice {
        val intf = UsbInterface(0, 0, "data", 10, 0, 0).apply {
            // 0x81 is an IN endpoint (bit 7 set) and 0x01 an OUT endpoint; type 2 is bulk, with
            // 64-byte packets.
            setEndpoints(arrayOf(UsbEndpoint(0x81, 2, 64, 0), UsbEndpoint(0x01, 2, 64, 0)))
        }
        val config = UsbConfiguration(1, "cfg", 0, 50).apply { setInterfaces(arrayOf(intf)) }
        // Vendor id 0x1493 and product id 0x0030 are 5267 and 48 in decimal, the numbers in the
        // remembered computer key asserted in the first test.
        val device = UsbDevice.Builder(
            "/dev/bus/usb/001/002", 0x1493, 0x0030, 2, 0, 0, "Suunto", "Suunto USB Cable", "1.0",
            arrayOf(config), "SIM1", false, false, false, false, false,
        ).build(object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?) = "SIM1"
        })
        val usb = ctx.getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        return device
    }

    /**
     * Expects exactly one listed USB device. It waits up to 15 seconds for the state to leave
     * Connecting and fails unless the state ended as Connected.
     */
    private fun connectedViewModel(): DiveComputerViewModel {
        val vm = DiveComputerViewModel(ctx)
        vm.refreshUsbDevices()
        val cable = vm.usbDevices.value.single()
        vm.connectUsb(cable, "Suunto EON Steel")
        await("connection", 15_000) { vm.connectionState.value !is ConnectionState.Connecting }
        assertEquals(ConnectionState.Connected, vm.connectionState.value)
        return vm
    }

    @Test
    fun connectListAndDownloadNewDivesIntoLogbook() {
        attachUsbCable()
        val repository = DiveRepository(ctx)
        val vm = connectedViewModel()
        assertEquals("usb_5267_48", vm.rememberedComputers.value.single().key)

        // The oldest dive is already in the logbook from this computer.
        offMain { repository.mergeDives("usb_5267_48", listOf(DiveLog(id = "a1f00001", externalId = "a1f00001", datetime = "2024-06-01T09:00:00", deviceId = "usb_5267_48"))) }

        // A full import lists every dive on the computer, newest first. The dive already merged
        // with the same externalId is marked not new and left unselected.
        vm.enumerateHeaders(fullImport = true)
        await("headers", 15_000) { vm.enumerateState.value is EnumerateState.Ready }
        assertEquals(listOf("a1f00003" to true, "a1f00002" to true, "a1f00001" to false), vm.availableHeaders.value.map { it.id to it.isNew })
        assertEquals(setOf("a1f00003", "a1f00002"), vm.selectedHeaderIds.value)

        vm.downloadSelected()
        await("download", 15_000) { vm.downloadState.value is DownloadState.Done || vm.downloadState.value is DownloadState.Error }
        // Done(2) counts the two new dives; a1f00001 is not downloaded again.
        assertEquals(DownloadState.Done(2), vm.downloadState.value)
        offMain {
            val stored = repository.loadAllDives().associateBy { it.id }
            assertEquals(setOf("a1f00001", "a1f00002", "a1f00003"), stored.keys)
            assertEquals(24.1, stored.getValue("a1f00002").maxDepth, 0.001)
            assertEquals(3, stored.getValue("a1f00002").samples.size)
            assertEquals("Suunto EON Steel", stored.getValue("a1f00003").deviceName)
        }
        // The post-dive interview steps through the downloaded dives and is stored for each.
        assertEquals(setOf("a1f00002", "a1f00003"), interviewSessionDives(vm, 2))
        // A delta listing now finds nothing newer than the stored newest dive.
        vm.enumerateHeaders()
        // Without fullImport the listing is a delta against the newest stored dive, now a1f00003,
        // so it finds none.
        await("an empty delta listing", 15_000) { vm.enumerateState.value == EnumerateState.Ready(0) }
        // awaitTeardown suspends, so the test blocks until it returns and only then checks for
        // Disconnected.
        runBlockingTeardown(vm)
        assertEquals(ConnectionState.Disconnected, vm.connectionState.value)
    }

    @Test
    fun conflictsWithAnotherDeviceAreDecidedUpdateNewSkip() {
        attachUsbCable()
        val repository = DiveRepository(ctx)
        // The same three dives, logged by hand on another device.
        offMain {
            // Same datetimes as the three simulated dives, so each downloaded dive collides with
            // one of these.
            repository.mergeDives(otherDevice, listOf(
                DiveLog(id = "o3", datetime = "2024-06-03T10:15:00", deviceId = otherDevice, photos = listOf("o3.jpg")),
                DiveLog(id = "o2", datetime = "2024-06-02T14:30:00", deviceId = otherDevice),
                DiveLog(id = "o1", datetime = "2024-06-01T09:00:00", deviceId = otherDevice),
            ))
        }
        val vm = connectedViewModel()
        vm.enumerateHeaders()
        await("headers", 15_000) { vm.enumerateState.value is EnumerateState.Ready }
        vm.downloadSelected()
        await("download", 15_000) { vm.downloadState.value is DownloadState.Conflicts }
        val conflicts = vm.downloadState.value as DownloadState.Conflicts
        // Conflicts come newest first, and the indices passed to decideConflict refer to this
        // list.
        assertEquals(listOf("o3", "o2", "o1"), conflicts.conflicts.map { it.existing.id })

        // Index 1 is o2, which is kept alongside a new copy; index 2 is o1, which is skipped.
        vm.decideConflict(1, ConflictDecision.NEW)
        vm.decideConflict(2, ConflictDecision.SKIP) // conflict 0 has no decision: UPDATE
        vm.resolveConflicts()
        await("resolution", 15_000) { vm.downloadState.value is DownloadState.Done }
        assertEquals(DownloadState.Done(2), vm.downloadState.value)
        offMain {
            val active = repository.loadAllDives()
            val ids = active.map { it.id }.toSet()
            // UPDATE replaced o3 by the computer's dive, keeping its photos; NEW kept both; SKIP stored nothing.
            assertTrue("o3" !in ids && "a1f00003" in ids && "o2" in ids && "o1" in ids && "a1f00001" !in ids)
            // Four active dives: a1f00003 in place of o3, o2, the computer's copy of o2, and o1.
            assertEquals(4, active.size)
            assertEquals(listOf("o3.jpg"), active.single { it.id == "a1f00003" }.photos)
            // The NEW copy is stored under an id other than o2 and keeps the computer's dive id as
            // its externalId.
            assertEquals("a1f00002", active.single { it.id != "o2" && it.datetime == "2024-06-02T14:30:00" }.externalId)
        }
        // The interviews go to the dives as stored: the updated one and the NEW one under its own id.
        val interviewed = interviewSessionDives(vm, 2)
        assertEquals(offMain { repository.loadAllDives().filter { it.deviceId != otherDevice }.map { it.id }.toSet() }, interviewed)
    }

    /** An unrecognised BLE name opens the model picker; a picked Shearwater model gets the Shearwater GATT profile. */
    @Test
    fun pickedBleModelSelectsItsBrandsProfile() {
        val vm = DiveComputerViewModel(ctx)
        val picker = mutableStateOf<BleDevice?>(null)
        // "DC-7781" matches no known computer name, so the click fills the picker state instead of
        // connecting.
        onBleDeviceClick(BleDevice("AA:BB:CC:DD:EE:01", "DC-7781", -60), vm, picker)
        assertEquals("DC-7781", picker.value?.name)
        val shearwater = vm.getSupportedDevices(32).filter { it.brand == "Shearwater" }
        assertTrue(shearwater.isNotEmpty() && shearwater.all { BleProfiles.forDeviceName(it.fullName) == BleProfiles.SHEARWATER })
    }

    @Test
    fun quickCheckCountsNewDivesOnTheComputer() {
        val vm = DiveComputerViewModel(ctx)
        // With no computer remembered, the check ends at NoComputerSaved.
        vm.quickDeltaCheck()
        assertEquals(ComputerCheckState.NoComputerSaved, vm.computerCheckState.value)

        attachUsbCable()
        val connected = connectedViewModel()
        val known = setOf("a1f00001")
        val headers = mutableListOf<DiveHeader>()
        // Drives QuickDeltaCheckCallback directly through the bridge's header enumeration, so its
        // result is checked right after the call.
        connected.bridge.nativeEnumerateHeaders(QuickDeltaCheckCallback(connected, connected.enumerateGeneration, known, headers), null)
        // Three headers are reported and one of them is in the known set, so two count as new.
        assertEquals(ComputerCheckState.Scanning(2), connected.computerCheckState.value)
        assertEquals(3, headers.size)
    }

    /** Saves a post-dive interview for each session dive as DiveSelectionScreen steps through them; returns their dive ids. */
    private fun interviewSessionDives(vm: DiveComputerViewModel, expected: Int): Set<String> {
        val sessionDives = mutableStateOf(vm.sessionDives.value)
        val interviewDive = mutableStateOf(sessionDives.value.firstOrNull())
        val saveAndAdvance = SaveInterviewAndAdvance(InterviewViewModel(ctx), sessionDives, mutableStateOf(0), interviewDive)
        // Saves an interview for the current dive and lets SaveInterviewAndAdvance move
        // interviewDive on; the loop ends when interviewDive becomes null.
        while (true) saveAndAdvance(PostDiveInterview(diveId = (interviewDive.value ?: break).id, comments = "fine"))
        var saved = emptySet<String>()
        // The stored dive ids are polled for up to 15 seconds until at least the expected number
        // have been written.
        await("interviews", 15_000) { offMain { saved = PostDiveInterviewStorage(ctx).getAll().map { it.diveId }.toSet() }; saved.size >= expected }
        return saved
    }

    private fun runBlockingTeardown(vm: DiveComputerViewModel) =
        kotlinx.coroutines.runBlocking { vm.awaitTeardown() }
}
