package com.welvavo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.net.Uri
import java.io.File
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyDivesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var vm: MyDivesViewModel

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
        await { vm.dives.value.size == 3 && vm.trips.value.size == 1 }
    }

    @After
    fun tearDown() = resetDb()

    private fun ids() = vm.dives.value.map { it.id }.toSet()

    @Test
    fun listGroupsByTripAndNarrowsByDeviceAndSearch() {
        val entries = myDivesDisplayEntries(vm.dives.value, vm.trips.value)
        assertEquals(listOf(DisplayEntry.SingleDive::class, DisplayEntry.TripEntry::class), entries.map { it::class })
        assertEquals(setOf("a", "b"), (entries[1] as DisplayEntry.TripEntry).dives.map { it.id }.toSet())
        assertEquals(listOf("Perdix", "Teric"), vm.availableDevices.value)

        vm.setDeviceFilter("Teric")
        await { ids() == setOf("c") }
        vm.setDeviceFilter(null)
        vm.setSearchQuery("blue")
        await { ids() == setOf("a") }
    }

    @Test
    fun invalidDiveIsRestoredOrDeletedForever() {
        vm.markDiveAsInvalid("a")
        await { ids() == setOf("b", "c") && vm.invalidDives.value.map { it.id } == listOf("a") }
        vm.setShowInvalidDives(true)
        await { ids() == setOf("a") }

        vm.unmarkDiveAsInvalid("a")
        await { vm.invalidDives.value.isEmpty() }
        vm.setShowInvalidDives(false)
        await { ids() == setOf("a", "b", "c") }

        vm.markDiveAsInvalid("b")
        await { vm.invalidDives.value.map { it.id } == listOf("b") }
        vm.deleteDiveForever("b")
        await { vm.allDives.value.none { it.id == "b" } }
        var pending = emptyList<DiveLog>()
        offMain { pending = DiveRepository(ctx).getPendingPurgeDives() }
        assertEquals(listOf("b"), pending.map { it.id })
    }

    @Test
    fun selectModeAssignsToTripAndDeletes() {
        vm.enterSelectMode()
        vm.toggleDiveSelection("c")
        vm.toggleDiveSelection("b")
        vm.toggleDiveSelection("b")
        assertEquals(setOf("c"), vm.selectedIds.value)
        vm.assignDivesToTrip(vm.selectedIds.value, "t1")
        await { vm.allDives.value.first { it.id == "c" }.tripId == "t1" }
        assertEquals(1, myDivesDisplayEntries(vm.dives.value, vm.trips.value).size)

        vm.selectAll()
        vm.toggleDiveSelection("a")
        vm.deleteSelected()
        await { ids() == setOf("a") && !vm.isSelectMode.value }
        assertTrue(vm.selectedIds.value.isEmpty())
    }

    @Test
    fun importSsrfWithConflictReviewThenExportHoldsDives() {
        val file = File(ctx.cacheDir, "in.ssrf").apply { writeText("""<divelog program='subsurface' version='2'><dives>
            <trip date='2025-07-01' location='Malta'><dive date='2025-07-01' time='9:00:00' duration='45:00 min'>
            <location>Blue Grotto</location><divecomputer model='Perdix'><depth max='25.0 m'/></divecomputer></dive></trip>
            <dive date='2025-05-02' time='10:00:00' duration='40:00 min'><location>Blue Hole</location></dive>
            </dives></divelog>""") }
        vm.importSsrf(Uri.fromFile(file))
        await { vm.importState.value is ImportUiState.ConflictReview }
        assertEquals("a", (vm.importState.value as ImportUiState.ConflictReview).conflicts.single().existing.id)
        vm.setAllConflictDecisions(ConflictDecision.SKIP)
        vm.confirmImport()
        await { vm.importState.value == ImportUiState.Success(1, 0, 1) }
        await { vm.dives.value.size == 4 }
        val grotto = vm.dives.value.single { it.diveSite == "Blue Grotto" }
        assertEquals("Malta", vm.trips.value.single { it.id == grotto.tripId }.name)

        val uri = vm.exportSsrf()!!
        val xml = ctx.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
        listOf("Blue Grotto", "Blue Hole", "Canyon", "House Reef").forEach { assertTrue(it, xml.contains(it)) }
    }
}
