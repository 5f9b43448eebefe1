/*
 * Tests the dive history kept by MyDivesViewModel: trip grouping, device and text filters, invalid
 * and deleted dives, and select mode. It also covers SSRF and FIT import and SSRF export, the FIT
 * parser's handling of developer fields and compressed timestamps, and a few history screens
 * launched through MainActivity. setUp seeds one trip and three dives on two devices, then waits
 * until the view model has loaded them. tearDown cancels the view model's job and waits for it to
 * finish before the database is reset. A second class imports a FIT file picked through a fake
 * document provider, and the private fitDive builds the FIT bytes both classes import.
 */
package com.welvavo

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.content.Intent
import android.net.Uri
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.lifecycle.viewModelScope

/**
 * Runs under a plain Application, so setUp itself installs the key store and starts WorkManager
 * before any storage is touched.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyDivesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var vm: MyDivesViewModel

    /**
     * a and b are Perdix dives in trip t1, with a the later of the two. c is the only Teric dive,
     * has no trip and is the latest of all three.
     */
    private val a = DiveLog(id = "a", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole", maxDepth = 30.0, divetime = 2400, tripId = "t1")
    private val b = DiveLog(id = "b", datetime = "2025-05-01T10:00:00", deviceName = "Perdix", diveSite = "Canyon", maxDepth = 20.0, divetime = 2400, tripId = "t1")
    private val c = DiveLog(id = "c", datetime = "2025-06-01T10:00:00", deviceName = "Teric", diveSite = "House Reef", maxDepth = 12.0, divetime = 3000)

    @Before
    fun setUp() {
        SoftwareAndroidKeyStore.install()
        resetDb()
        initWorkManager(ctx)
        offMain {
            TripStorage(ctx).add(DiveTrip(id = "t1", name = "Red Sea"))
            DiveRepository(ctx).mergeDives("Perdix", listOf(a, b))
            DiveRepository(ctx).mergeDives("Teric", listOf(c))
        }
        vm = MyDivesViewModel(ctx)
        // Every test starts from the fully loaded state: three dives and the one trip.
        await { vm.dives.value.size == 3 && vm.trips.value.size == 1 }
    }

    @After
    fun tearDown() {
        // The view model's last reads finish before the database closes (the compose rule reports them otherwise).
        vm.viewModelScope.coroutineContext[kotlinx.coroutines.Job]!!.let { job -> job.cancel(); await("view model done") { job.isCompleted } }
        // Runs only after the cancelled job has completed, so no read from the view model can
        // reach a reset database.
        resetDb()
    }

    /**
     * Reads the filtered list the screen shows, not allDives, so filters and the invalid view
     * change what it returns.
     */
    private fun ids() = vm.dives.value.map { it.id }.toSet()

    @Test
    fun listGroupsByTripAndNarrowsByDeviceAndSearch() {
        val entries = myDivesDisplayEntries(vm.dives.value, vm.trips.value)
        // c has no trip and shows as a single dive ahead of the t1 entry, which groups a and b:
        // three dives make two entries.
        assertEquals(listOf(DisplayEntry.SingleDive::class, DisplayEntry.TripEntry::class), entries.map { it::class })
        assertEquals(setOf("a", "b"), (entries[1] as DisplayEntry.TripEntry).dives.map { it.id }.toSet())
        // One entry per device, in the order Perdix then Teric.
        assertEquals(listOf("Perdix", "Teric"), vm.availableDevices.value)

        vm.setDeviceFilter("Teric")
        await { ids() == setOf("c") }
        // The device filter is cleared before searching, so the query runs across both devices.
        // The lower-case "blue" still matches "Blue Hole".
        vm.setDeviceFilter(null)
        vm.setSearchQuery("blue")
        await { ids() == setOf("a") }
    }

    @Test
    fun invalidDiveIsRestoredOrDeletedForever() {
        vm.setDeviceFilter("Teric")
        vm.enterSelectMode()
        vm.toggleDiveSelection("c")
        vm.markSelectedInvalid()
        // Teric has no live dive left, so its filter is cleared.
        await { !vm.isSelectMode.value && vm.invalidDives.value.map { it.id } == listOf("c") && vm.deviceFilter.value == null && ids() == setOf("a", "b") }
        // Showing invalid dives swaps the list to only the invalid ones, so c reappears and a and
        // b drop out.
        vm.setShowInvalidDives(true)
        await { ids() == setOf("c") }

        vm.unmarkDiveAsInvalid("c")
        // Restoring the last invalid dive also switches the invalid view off, and c is back among
        // the live dives.
        await { vm.invalidDives.value.isEmpty() && !vm.showInvalidDives.value && ids() == setOf("a", "b", "c") }

        vm.markDiveAsInvalid("b")
        await { vm.invalidDives.value.map { it.id } == listOf("b") }
        vm.setShowInvalidDives(true)
        // Deleting forever works from the invalid view and closes it once nothing invalid is left.
        vm.deleteDiveForever("b")
        await { vm.allDives.value.none { it.id == "b" } && !vm.showInvalidDives.value }
        var pending = emptyList<DiveLog>()
        // The dive is gone from the view model but is still held by the repository as pending
        // purge, which is read back here.
        offMain { pending = DiveRepository(ctx).getPendingPurgeDives() }
        assertEquals(listOf("b"), pending.map { it.id })
    }

    @Test
    fun selectModeAssignsToTripAndDeletes() {
        vm.enterSelectMode()
        vm.toggleDiveSelection("c")
        vm.toggleDiveSelection("b")
        // Toggling b a second time removes it again, leaving only c selected.
        vm.toggleDiveSelection("b")
        assertEquals(setOf("c"), vm.selectedIds.value)
        vm.assignDivesToTrip(vm.selectedIds.value, "t1")
        await { vm.allDives.value.first { it.id == "c" }.tripId == "t1" }
        // With c moved into t1, all three dives fall into one trip entry.
        assertEquals(1, myDivesDisplayEntries(vm.dives.value, vm.trips.value).size)

        vm.selectAll()
        // selectAll picks every listed dive, and deselecting a leaves b and c to delete. Deleting
        // also ends select mode and empties the selection.
        vm.toggleDiveSelection("a")
        vm.deleteSelected()
        await { ids() == setOf("a") && !vm.isSelectMode.value }
        assertTrue(vm.selectedIds.value.isEmpty())
    }

    /**
     * Projects the fields that must survive an export and re-import: date, site, depth, time,
     * samples and gas. It leaves out id, device and trip, which the round trip need not keep.
     */
    private fun view(d: DiveLog) = listOf(d.datetime, d.diveSite, d.maxDepth, d.divetime, d.samples.map { it.time to it.depth },
        d.gasMixes.map { listOf(it.oxygen, it.cylinderSize, it.startPressure, it.endPressure) })

    @Test
    fun importSsrfTwiceThenExportReimportsAndIsShared() {
        // Three dives: Blue Grotto and Reef inside the Malta trip, and Wreck outside any trip.
        val file = File(ctx.cacheDir, "in.ssrf").apply { writeText("""<divelog program='subsurface' version='2'><dives>
            <trip date='2025-07-01' location='Malta'><dive date='2025-07-01' time='9:00:00' duration='45:00 min'>
            <location>Blue Grotto</location><cylinder size='12.0 l' start='200 bar' end='60 bar'><gasmix o2='32.0' he='0.0'/></cylinder>
            <divecomputer model='Perdix'><depth max='25.0 m'/><sample time='0:10 min' depth='5.0 m'/><sample time='10:00 min' depth='25.0 m'/>
            <sample time='44:00 min' depth='3.0 m'/></divecomputer></dive><dive date='2025-07-01' time='13:00:00' duration='40:00 min'><location>Reef</location>
            <divecomputer model='Perdix'><depth max='12.0 m'/><sample time='20:00 min' depth='12.0 m'/></divecomputer></dive></trip>
            <dive date='2025-07-03' time='14:00:00' duration='30:00 min'><location>Wreck</location><divecomputer model='Perdix'><depth max='18.5 m'/></divecomputer></dive>
            </dives></divelog>""") }
        ImportSsrfHandler(vm)(Uri.fromFile(file))
        // Six dives in view: the three seeded ones plus the three imported ones.
        await { vm.importState.value == ImportUiState.Success(3, 0, 0) && vm.dives.value.size == 6 }
        val grotto = vm.dives.value.single { it.diveSite == "Blue Grotto" }
        // Worked values: 45:00 min becomes 2700 s; samples at 0:10, 10:00 and 44:00 min become 10,
        // 600 and 2640 s; o2 32.0 becomes 0.32 with 12 l, 200 bar and 60 bar.
        assertEquals(listOf("2025-07-01T09:00:00", "Blue Grotto", 25.0, 2700, listOf(10 to 5.0, 600 to 25.0, 2640 to 3.0),
            listOf(listOf(0.32, 12.0, 200.0, 60.0))), view(grotto))
        await("the Malta trip") { vm.trips.value.any { it.id == grotto.tripId && it.name == "Malta" } }
        assertEquals(setOf("Blue Grotto", "Reef"), offMain { DiveRepository(ctx).loadAllDives() }.filter { it.tripId == grotto.tripId }.map { it.diveSite }.toSet())
        assertEquals(18.5, vm.dives.value.single { it.diveSite == "Wreck" }.maxDepth, 0.0)

        // The search text includes the closing quote, so only the values that are exactly 25.0 m
        // (the max depth and the 10:00 sample) become 27.9. The 5.0 m sample is left alone.
        file.writeText(file.readText().replace("25.0 m'", "27.9 m'").replace(">Blue Grotto<", ">Blue Grotto North<"))
        ImportSsrfHandler(vm)(Uri.fromFile(file))
        await { vm.importState.value is ImportUiState.ConflictReview }
        // Re-importing the same three dives reports each one as a conflict with its stored copy,
        // in file order.
        assertEquals(listOf("Blue Grotto", "Reef", "Wreck"), (vm.importState.value as ImportUiState.ConflictReview).conflicts.map { it.existing.diveSite })
        vm.setAllConflictDecisions(ConflictDecision.SKIP)
        // All three skipped, then the first (Blue Grotto) switched to update, giving 0 new, 1
        // updated and 2 skipped below.
        vm.setConflictDecision(0, ConflictDecision.UPDATE)
        vm.confirmImport()
        // Two trips means t1 plus the one Malta trip: the second import created no duplicate trip.
        await { vm.importState.value == ImportUiState.Success(0, 1, 2) && vm.trips.value.size == 2 }
        // The updated dive keeps its id and trip but takes the new name and depth, including the
        // changed sample.
        assertEquals(listOf(grotto.id, "Blue Grotto North", 27.9, listOf(10 to 5.0, 600 to 27.9, 2640 to 3.0), grotto.tripId),
            vm.dives.value.single { it.maxDepth == 27.9 }.let { listOf(it.id, it.diveSite, it.maxDepth, it.samples.map { s -> s.time to s.depth }, it.tripId) })
        val before = vm.dives.value.map(::view).toSet()
        assertEquals(6, before.size)

        val act = Robolectric.buildActivity(android.app.Activity::class.java).get()
        // The export starts a share chooser. The actual send intent is inside it as EXTRA_INTENT,
        // and the file is read back through its EXTRA_STREAM URI.
        ExportSsrfHandler(vm, act)()
        val send = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val xml = ctx.contentResolver.openInputStream(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.bufferedReader().readText()
        // Every dive is hard-deleted and the view model reloads, so the re-import below starts
        // from an empty database and all six dives count as new.
        offMain { DiveRepository(ctx).hardDeleteDives(vm.allDives.value.map { it.id }.toSet()) }
        vm.loadDives()
        await { vm.allDives.value.isEmpty() }
        vm.importSsrf(Uri.fromFile(File(ctx.cacheDir, "out.ssrf").apply { writeText(xml) }))
        await { vm.importState.value == ImportUiState.Success(6, 0, 0) && vm.dives.value.size == 6 }
        // The six projected views match the ones taken before export, so the round trip preserved
        // every projected field.
        assertEquals(before, vm.dives.value.map(::view).toSet())
    }

    @Test
    fun ssrfExportWritesDecimalPointsInACommaLocale() {
        val saved = java.util.Locale.getDefault()
        // The German locale formats decimals with commas, which must not leak into the XML. The
        // finally block restores the default for other tests.
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        try {
            val xml = SsrfExporter.export(listOf(a.copy(latitude = 27.5, longitude = 33.25)))
            // Coordinates are written with six decimals and the depth with three.
            assertTrue(xml, "<gps lat='27.500000' lon='33.250000'/>" in xml && "<depth max='30.000 m'" in xml)
        } finally {
            java.util.Locale.setDefault(saved)
        }
    }

    @Test
    fun fitDiveFileImports() {
        val file = File(ctx.cacheDir, "dive.fit").apply { writeBytes(fitDive()) }

        ImportFitHandler(vm)(Uri.fromFile(file))
        await { vm.importState.value is ImportUiState.FitPreview }
        vm.confirmFitImport()
        await { vm.importState.value == ImportUiState.Success(1, 0, 0) && vm.dives.value.size == 4 }
        val fit = vm.dives.value.single { it.deviceName == "FIT Import" }
        // From fitDive's bytes: 24_800 becomes 24.8 m, 540_000 becomes 540 s, there are four depth
        // records, 32 becomes 0.32, and the one-byte 24 in each record becomes a maximum
        // temperature of 24.0.
        assertEquals(listOf(24.8, 540, 4, 0.32, 24.0), listOf(fit.maxDepth, fit.divetime, fit.samples.size, fit.gasMixes.single().oxygen, fit.maxTemperature))
    }

    /** A record with a developer field, then a compressed-header record whose 5-bit offset rolls past 32 s. */
    @Test
    fun fitDeveloperFieldsAndCompressedTimestampsKeepSampleTimes() {
        val body = java.io.ByteArrayOutputStream()
        // Writes v as four bytes, lowest byte first.
        fun u32(v: Long) = repeat(4) { body.write((v shr (8 * it)).toInt() and 0xFF) }
        val t0 = 1_100_000_000L   // a multiple of 32
        listOf(0x40, 0, 0, 18, 0, 2, 2, 4, 0x86, 7, 4, 0x86).forEach(body::write); body.write(0); u32(t0); u32(600_000)
        // Local type 1 ends its definition with the developer field named in the doc comment.
        // rec's two trailing bytes fill that field, so the parser must skip them to stay aligned.
        listOf(0x61, 0, 0, 20, 0, 2, 253, 4, 0x86, 38, 4, 0x86, 1, 0, 2, 0).forEach(body::write)
        listOf(0x42, 0, 0, 20, 0, 1, 38, 4, 0x86).forEach(body::write)
        // rec writes a full-timestamp record for local type 1: its time as t0 plus s seconds and
        // its depth in millimetres, so 18_000 is read back as 18.0.
        fun rec(s: Long, mm: Long) { body.write(1); u32(t0 + s); u32(mm); body.write(7); body.write(7) }
        rec(0, 0); rec(60, 18_000)
        // The header byte combines the compressed flag, local type 2 shifted into bits 5 and 6,
        // and the offset 4 in the low five bits. Local type 2, defined above, carries only the
        // depth, so one u32 follows.
        body.write(0x80 or (2 shl 5) or 4); u32(12_000)   // 60 s is 28 mod 32, so offset 4 is 68 s
        rec(600, 0)
        val data = body.toByteArray()
        // The 14-byte file header carries the data size and ".FIT". Unlike fitDive, the two zero
        // bytes after the data stand where fitDive writes its computed check value.
        body.reset(); listOf(14, 0x10, 0x2C, 0x08).forEach(body::write); u32(data.size.toLong()); ".FIT".forEach { body.write(it.code) }
        body.write(0); body.write(0); body.write(data); body.write(0); body.write(0)
        val dive = FitParser.parse(body.toByteArray().inputStream()).dives.single()
        assertEquals(listOf(0 to 0.0, 60 to 18.0, 68 to 12.0, 600 to 0.0), dive.samples.map { it.time to it.depth })
    }

    /**
     * An empty rule is used because the tests below launch MainActivity themselves through
     * ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Signs a diver in with [dive] logged on [device], starts the app and opens its history. */
    private fun inHistoryWith(device: String, dive: DiveLog, steps: () -> Unit) {
        // inHistoryWith: the dive is stored before the activity starts, so the history list opens
        // with it. It then waits until the dive's site text is on screen before running steps, and
        // the scenario closes when steps returns.
        signInDiver(ctx)
        offMain { DiveRepository(ctx).mergeDives(device, listOf(dive)) }
        ThemePreferences.init(ctx)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Scrolled into view first, because the History entry may lie outside the visible
            // area.
            compose.onNodeWithText("History").performScrollTo().performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(dive.diveSite!!, substring = true).fetchSemanticsNodes().isNotEmpty() }
            steps()
        }
    }

    @Test
    fun addADiveManuallyStaysInTheMenuWithDivesListed() = inHistoryWith("Perdix", a) {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Add a dive manually").performClick()
        // Only checks that the "New dive" editor opens from the menu.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("New dive").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun cardDeleteAsksBeforeDeletingForever() = inHistoryWith("Teric", c) {
        compose.onNodeWithContentDescription("Dive actions").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Delete forever?").assertExists()
        // While the confirmation is showing, the dive is still stored.
        assertEquals(1, offMain { DiveRepository(ctx).loadAllDives() }.size)
        compose.onNodeWithText("Delete forever").performClick()
        await("dive deleted") { offMain { DiveRepository(ctx).loadAllDives() }.isEmpty() }
    }
}

/** A FIT file picked from a document provider (its URI has no ".fit") is imported as FIT, by its display name. */
@RunWith(RobolectricTestRunner::class)
class MyDivesPickerTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A minimal provider. Any query returns one row whose display name is "Dive.FIT", and each
     * open writes fitDive's bytes to a cache file and returns it read-only. The other operations
     * return null or 0.
     */
    class Downloads : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("Dive.FIT")) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, "picked").apply { writeBytes(fitDive()) }, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @After
    fun tearDown() = resetDb()

    @Test
    fun fitPickedFromDocumentProviderImportsAsFit() {
        signInDiver(rule.activity.application)
        // Registered under the same authority as the URI handed back below, so the content
        // resolver routes the picked document here.
        Robolectric.buildContentProvider(Downloads::class.java).create("com.android.providers.downloads.documents")
        rule.onAllNodesWithText("My Dives").onLast().performClick()
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Import Dive Data").performClick()
        // Dismisses the prompt shown before the picker opens.
        rule.onNodeWithText("Import anyway").performClick()
        val shadow = shadowOf(rule.activity)
        // Answers the picker the activity launched with a URI whose path has no ".fit", so only
        // the provider's display name can identify the file as FIT.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A24")))
        // The FIT preview prompt shows that the file went down the FIT route.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Import 1 dives from FIT?").fetchSemanticsNodes().isNotEmpty() }
    }
}

/** A FIT file of one 10-minute dive: session, four records to 18 m, dive_gas (32 % O2), dive_summary (24.8 m, 9 min bottom time). */
private fun fitDive(): ByteArray {
    // fitDive: writes definition and data records into a buffer, prefixes the 14-byte header, and
    // appends a two-byte check value computed over everything before it.
    val body = java.io.ByteArrayOutputStream()
    fun u32(v: Long) = repeat(4) { body.write((v shr (8 * it)).toInt() and 0xFF) }
    fun def(local: Int, global: Int, vararg f: Int) {
        // Writes a definition header for local type local: two zero bytes, then global as two
        // bytes, low byte first (so 259 becomes 3 then 1). Next comes the field count as f.size /
        // 3, followed by the field triples as given.
        listOf(0x40 or local, 0, 0, global and 0xFF, global shr 8, f.size / 3).forEach(body::write); f.forEach(body::write)
    }
    val t0 = 1_100_000_000L
    def(0, 18, 2, 4, 0x86, 7, 4, 0x86); body.write(0); u32(t0); u32(600_000)
    def(1, 20, 253, 4, 0x86, 38, 4, 0x86, 13, 1, 0x01)
    // Four records at 0, 60, 300 and 600 s with depths in millimetres. The trailing 24 fills local
    // type 1's one-byte third field.
    listOf(0 to 0L, 60 to 18_000L, 300 to 12_000L, 600 to 0L).forEach { (s, d) -> body.write(1); u32(t0 + s); u32(d); body.write(24) }
    // Two one-byte fields, 32 and 0, read back as oxygen 0.32.
    def(2, 259, 1, 1, 0x02, 0, 1, 0x02); body.write(2); body.write(32); body.write(0)
    // One record timed 600 s after t0, carrying 24_800 and 540_000, which come back as 24.8 m and
    // 540 s.
    def(3, 268, 253, 4, 0x86, 3, 4, 0x86, 11, 4, 0x86); body.write(3); u32(t0 + 600); u32(24_800); u32(540_000)
    val data = body.toByteArray()
    body.reset(); listOf(14, 0x10, 0x2C, 0x08).forEach(body::write); u32(data.size.toLong()); ".FIT".forEach { body.write(it.code) }
    // Two zero bytes follow the header, before the data records.
    body.write(0); body.write(0); body.write(data)
    val crcTable = intArrayOf(0x0000, 0xCC01, 0xD801, 0x1400, 0xF001, 0x3C00, 0x2800, 0xE401, 0xA001, 0x6C00, 0x7800, 0xB401, 0x5000, 0x9C01, 0x8801, 0x4400)
    // Folds every byte in two table steps, first its low nibble and then its high nibble, into a
    // 16-bit value.
    val crc = body.toByteArray().fold(0) { c, b ->
        val lo = (c shr 4) xor crcTable[c and 0xF] xor crcTable[b.toInt() and 0xF]
        (lo shr 4) xor crcTable[lo and 0xF] xor crcTable[(b.toInt() shr 4) and 0xF]
    }
    // The check value is appended low byte first.
    body.write(crc and 0xFF); body.write(crc shr 8)
    return body.toByteArray()
}
