/*
 * Drives the pre-dive view model under Robolectric through three areas: a briefing day's dives,
 * the hydration and oxygen figures, and recording a dive site from a location. Each test checks
 * what the view model publishes and what the storage classes read back. setUp installs the
 * software key store and empties the database before any view model is built, and tearDown empties
 * it again. The view model saves asynchronously, so every step waits on a predicate through day()
 * or awaitValue() instead of reading once. The field handlers and action objects are built with
 * the view model and then invoked like functions, the way the screens call them.
 */
package com.welvavo

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Robolectric runs each test with a plain Application instead of the manifest's application class,
 * so no app start-up code runs before setUp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreDiveTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // The key store stub goes in before resetDb and before any view model, since storage is
        // opened only after it.
        SoftwareAndroidKeyStore.install()
        resetDb()
    }

    @After
    fun tearDown() = resetDb()

    // Read from storage: the view model republishes the day from a load per stored change, and a load that
    // read before the last change may publish after it.
    private fun day(what: String, ok: (BriefingDay) -> Boolean): BriefingDay =
        awaitValue(what, { offMain { BriefingStorage(app).getActive() } }) { it != null && ok(it) }!!

    @Test
    fun briefingDayPlansDivesEditsThemAndArchives() {
        // A fresh view model starts an active day by itself; the first wait expects exactly one
        // dive in it.
        val vm = PreDiveViewModel(app)
        val first = day("day started") { it.dives.size == 1 }
        val diveOne = first.dives[0].id
        // updateBriefingDive takes a transform of the stored dive, so the edit starts from the
        // dive as stored at the time of the update.
        vm.updateBriefingDive(diveOne) { it.copy(startTimeLocal = "08:00") }
        day("dive 1 start") { it.dives[0].startTimeLocal == "08:00" }
        // The depth and time fields keep only what parses: "18,5m" is stored as 18.5, "45 min" as 45.
        val depthField = mutableStateOf<TextFieldValue?>(null)
        // The handler is built for one dive and then called with the raw field value; it writes
        // the cleaned text back into the field state and stores it.
        MaxDepthFieldChange(vm, first.dives[0], depthField)(TextFieldValue("18,5m"))
        assertEquals("18.5", depthField.value?.text)
        day("depth") { it.dives[0].maxDepthM == "18.5" }
        // The field state here is a throwaway; only the stored time is checked.
        TimeMinFieldChange(vm, first.dives[0], mutableStateOf(null))(TextFieldValue("45 min"))
        assertEquals("12.0", day("dive 1 edited") { it.dives[0].timeMin == "45" }.dives[0].avgDepthM)
        vm.addBriefingDive()
        // The second dive starts one 60-minute interval after 08:00; the gap after a 45-minute dive is 15.
        val two = day("dive 2 added") { it.dives.size == 2 }
        // With dive 1 at 08:00 for 45 minutes, dive 1 ends at 08:45, and 09:00 − 08:45 gives the
        // 15-minute gap.
        assertEquals("09:00", two.dives[1].startTimeLocal)
        assertEquals("15", two.dives[1].surfaceIntervalMin)
        assertEquals(2, two.dives[1].order)
        // Moving dive 2 to 11:00 makes the surface interval 11:00 − 08:45 = 135 minutes, while
        // dive 1's depth stays untouched.
        vm.updateBriefingDive(two.dives[1].id) { it.copy(startTimeLocal = "11:00", siteName = "Blue Hole") }
        val edited = day("dive 2 edited") { it.dives[1].siteName == "Blue Hole" }
        assertEquals("135", edited.dives[1].surfaceIntervalMin)
        assertEquals("18.5", edited.dives[0].maxDepthM)
        vm.addBriefingDive()
        day("dive 3 added") { it.dives.size == 3 }
        vm.addBriefingDive()
        day("dive 4 added") { it.dives.size == 4 }
        // Removing takes the highest-ordered dive, so the count drops from 4 to 3.
        vm.removeLastBriefingDive()
        day("one removed") { it.dives.size == 3 }
        val menu = mutableStateOf(true)
        // Selecting a trip also closes the menu, which the false menu value afterwards confirms.
        SelectTripContext(vm, DiveTrip(id = "trip-1", name = "Red Sea"), menu)()
        day("trip set") { it.tripId == "trip-1" }
        // A direct storage read shows that the trip id is persisted and not only published.
        assertEquals("trip-1", offMain { BriefingStorage(app).getActive()?.tripId })
        assertEquals(false, menu.value)
        // Clearing sets the day's trip id back to null; the trip is then selected again so that it
        // is set when the day is archived.
        ClearTripContextAndHideMenu(vm, menu)()
        day("trip cleared") { it.tripId == null }
        SelectTripContext(vm, DiveTrip(id = "trip-1", name = "Red Sea"), menu)()
        day("trip set again") { it.tripId == "trip-1" }

        vm.archiveActiveBriefing()
        // Archiving leaves no active day, so the wait is for null instead of going through day().
        awaitValue("archived", { offMain { BriefingStorage(app).getActive() } }) { it == null }
        // The archive then holds exactly the first day's id.
        assertEquals(listOf(first.id), offMain { BriefingStorage(app).getArchived().map { it.id } })
        vm.startNewBriefingDay()
        // A new day gets a new id and starts again with a single dive.
        val next = day("new day") { it.id != first.id }
        assertEquals(1, next.dives.size)
        // A day holds at most four dives, also in storage.
        for (n in 2..5) {
            vm.addBriefingDive()
            // The expected size is capped, so n = 5 still waits for 4 dives; a fifth add changes
            // nothing in storage.
            awaitValue("dive $n", { offMain { BriefingStorage(app).getActive()?.dives?.size } }) { it == minOf(n, 4) }
        }
    }

    @Test
    fun hydrationAndOxygenFiguresFollowTheDay() {
        // The profile is stored first, yet the next wait expects no target, so the target comes
        // only from setHydrationProfile.
        offMain { DiverProfileStorage(app).save(DiverProfile(weightKg = 80.0, heightCm = 180.0)) }
        val vm = PreDiveViewModel(app)
        awaitValue("no target without profile", { vm.hydrationUiState.value }) { !it.hasTarget }
        vm.setHydrationProfile(DiverProfile(weightKg = 80.0, heightCm = 180.0))
        val target = awaitValue("target", { vm.hydrationUiState.value }) { it.hasTarget }
        assertTrue(target.targetMl > 0.0)
        vm.addHydrationGlass()
        awaitValue("one glass", { vm.hydrationUiState.value }) { it.consumedGlasses == 1 }
        vm.addHydrationGlass()
        val drank = awaitValue("two glasses", { vm.hydrationUiState.value }) { it.consumedGlasses == 2 }
        // Each glass raises consumedMl and lowers remainingMl against the target.
        assertTrue(drank.consumedMl > 0.0 && drank.remainingMl < target.remainingMl)
        vm.removeHydrationGlass()
        awaitValue("one glass", { vm.hydrationUiState.value }) { it.consumedGlasses == 1 }
        // The state after going back to one glass is the baseline for the alcohol comparison.
        val sober = vm.hydrationUiState.value
        // The alcohol field stores what parses ("2,5 units" is 2.5) and each unit adds to the deficit.
        val alcoholText = mutableStateOf("")
        AlcoholTextChange(vm, alcoholText)("2,5 units")
        assertEquals("2.5", alcoholText.value)
        val drunk = awaitValue("alcohol", { vm.hydrationUiState.value }) { it.alcoholUnitsLast12h == 2.5 }
        assertTrue(drunk.hydrationDeficitMl > sober.hydrationDeficitMl)
        // Empty text stores 0.0 units.
        AlcoholTextChange(vm, alcoholText)("")
        awaitValue("alcohol cleared", { vm.hydrationUiState.value }) { it.alcoholUnitsLast12h == 0.0 }
        vm.setAlcoholUnitsLast12h(3.0)
        awaitValue("alcohol", { vm.hydrationUiState.value }) { it.alcoholUnitsLast12h == 3.0 }
        vm.setCaffeineServingsLast8h(2.0)
        awaitValue("caffeine", { vm.hydrationUiState.value }) { it.caffeineServingsLast8h == 2.0 }
        // A negative caffeine value is stored as 0.0, and the alcohol set before it stays at 3.0.
        vm.setCaffeineServingsLast8h(-2.0)
        val stim = awaitValue("stimulants", { vm.hydrationUiState.value }) { it.caffeineServingsLast8h == 0.0 }
        assertEquals(3.0, stim.alcoholUnitsLast12h, 0.0)

        val dive = day("day") { it.dives.isNotEmpty() }.dives[0]
        // Depth, time, O2 percentage and start time are all set in one update, which is what
        // produces an oxygen result.
        vm.updateBriefingDive(dive.id) { it.copy(maxDepthM = "30", timeMin = "40", o2Percent = "32", startTimeLocal = "08:00") }
        // One result per dive in the day: the list has a single, non-null entry.
        val o2 = awaitValue("o2 result", { vm.o2ToxicityResults.value }) { it.size == 1 && it[0] != null }
        assertNotNull(o2[0])
        // Bottom time raises the day's water target.
        val planned = awaitValue("target with dive", { vm.hydrationUiState.value }) { it.targetMl > target.targetMl }
        assertTrue(planned.targetGlasses >= target.targetGlasses)
        // Each change of the day reschedules the hydration check, which stays within 06:00-22:00.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The alarm is only awaited before 19:50 local time, leaving room for a check inside the
        // 22:00 limit; later in the day nothing is asserted.
        if (LocalTime.now().isBefore(LocalTime.of(19, 50))) {
            await("hydration check") { alarms.scheduledAlarms.any { shadowOf(it.operation).savedIntent.action == "com.welvavo.reminder.HYDRATION_CHECK" } }
        }
    }

    @Test
    fun recordingALocationAttachesANearbySiteOrSavesANewOne() {
        val vm = PreDiveViewModel(app)
        val dive = day("day") { it.dives.isNotEmpty() }.dives[0]
        // The stored site gets its id from upsert, and the attached dive must carry that id.
        val reef = offMain { SyncedDiveSiteStorage(app).upsert(SyncedDiveSiteKind.RECORDED, null, "Reef", "", 27.9, 34.3) }
        val pending = mutableStateOf<PendingDiveSiteChoice?>(null)

        // GPS (through LocationManager) gives a point about 11 m away: the stored site is attached.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 27.9001; longitude = 34.3; time = 1L }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        // The view model is told that permission is granted, alongside the shadow app's grant,
        // before the location is recorded.
        vm.setPermissionGranted(true)
        // The action runs on an IO scope, like the screen's, and attaches through the view model
        // once the simulated GPS fix arrives.
        RecordLocationThenAttach(vm, CoroutineScope(Dispatchers.IO), dive, pending)()
        val attached = day("attached") { it.dives[0].siteId != null }.dives[0]
        assertEquals(reef.id, attached.siteId)
        assertEquals("Reef", attached.siteName)
        // The dive had no conflicting name, so no choice is left pending.
        assertNull(pending.value)
        ClearBriefingDiveSite(vm, attached)()
        val cleared = day("site cleared") { it.dives[0].siteId == null }.dives[0]
        // Clearing the site empties its name and drops its coordinates.
        assertEquals("" to null, cleared.siteName to cleared.latitude)

        // An entered name that differs from the nearby site's waits for the user's choice.
        runBlocking { attachDiveSiteNearby(attached.copy(siteName = "Canyon"), vm, 27.9001, 34.3, pending) }
        assertEquals(reef.id, pending.value?.existingSite?.id)

        // 1 km away nothing is within 50 m: a new RECORDED site is saved and attached.
        runBlocking { attachDiveSiteNearby(attached.copy(siteName = "Canyon"), vm, 27.91, 34.3, pending) }
        val moved = day("new site") { it.dives[0].siteName == "Canyon" }.dives[0]
        assertNotEquals(reef.id, moved.siteId)
        assertEquals(setOf("Reef", "Canyon"), offMain { SyncedDiveSiteStorage(app).getAll(SyncedDiveSiteKind.RECORDED).map { it.name }.toSet() })
        // Recorded sites reach the view model's list only after refresh, which then shows both.
        vm.refresh()
        awaitValue("recorded sites", { vm.briefingRecordedSites.value.size }) { it == 2 }
    }
}
