/*
 * Tests trip and debriefing actions by calling the dialog and button action objects directly on
 * MyDivesViewModel and InterviewViewModel. The second class renders DebriefingsScreen and
 * TripEditModal inside MainActivity. Each test installs the software keystore, resets the
 * process-wide database and initialises WorkManager before touching storage. View-model writes
 * finish in the background, so checks poll storage through await and offMain rather than reading
 * once.
 */
package com.welvavo

import android.app.Application
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode runs real drawing code instead of Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripsDebriefingsTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Dives a and b fall on consecutive days, inside the 1–5 May 2025 trip range used below.
     */
    private val a = DiveLog(id = "a", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole", maxDepth = 30.0, divetime = 2400)
    private val b = DiveLog(id = "b", datetime = "2025-05-03T10:00:00", deviceName = "Perdix", diveSite = "Canyon", maxDepth = 20.0, divetime = 2400)

    @Before
    fun setUp() {
        // Installed before the database is reset and the seed dives are written.
        SoftwareAndroidKeyStore.install()
        resetDb()
        initWorkManager(ctx)
        offMain { DiveRepository(ctx).mergeDives("Perdix", listOf(a, b)) }
    }

    @After
    fun tearDown() = resetDb()

    private fun storedTrips() = offMain { TripStorage(ctx).getAll() }
    /**
     * Reads a dive's tripId straight from the repository. first() throws if the dive is missing.
     */
    private fun tripOf(id: String) = offMain { DiveRepository(ctx).loadAllDives().first { it.id == id }.tripId }

    @Test
    fun tripCreateEditAssignRecomputeDelete() {
        val vm = MyDivesViewModel(ctx)
        // Create as the trip editor saves it: new trip gets an id, the chosen dives are assigned.
        val saved = DiveTrip(name = "Red Sea", startDate = "2025-05-01", endDate = "2025-05-05").copy(id = "t1")
        vm.addTrip(saved)
        // The first set is assigned to the trip and the second set is removed from it, as the call
        // below shows by removing b.
        vm.setDivesForTrip(setOf("a", "b"), emptySet(), "t1")
        // Polls until the view model's background writes are visible in storage.
        await { storedTrips().map { it.name } == listOf("Red Sea") && tripOf("a") == "t1" && tripOf("b") == "t1" }

        // Edit: rename, and drop dive b from the trip.
        vm.updateTrip(storedTrips().single().copy(name = "Red Sea North", weightKg = 80.0))
        vm.setDivesForTrip(emptySet(), setOf("b"), "t1")
        await { storedTrips().single().name == "Red Sea North" && tripOf("b") == null }
        // The weight set through updateTrip is persisted.
        assertEquals(80.0, storedTrips().single().weightKg!!, 0.0)

        // Recompute (confirm dialog action) runs over the trip's dives without failing.
        val pending = mutableStateOf<DiveTrip?>(storedTrips().single())
        // The action is invoked directly. Clearing `pending` to null is how it closes the dialog.
        ConfirmRecompute(vm, pending.value!!, mutableStateOf(AdjustedGfRecomputeMode.BIOMETRICS_ONLY), pending)()
        assertEquals(null, pending.value)

        // Delete (confirm dialog action): trip gone, its dives unassigned.
        val del = mutableStateOf<DiveTrip?>(storedTrips().single())
        // Deleting the trip also clears the tripId of its dives, checked through dive a.
        ConfirmDeleteTrip(vm, del.value!!, del)()
        await { storedTrips().isEmpty() && tripOf("a") == null }

        // Bulk delete.
        vm.addTrip(DiveTrip(id = "t2", name = "A")); vm.addTrip(DiveTrip(id = "t3", name = "B"))
        await { storedTrips().size == 2 }
        vm.deleteTrips(setOf("t2", "t3"))
        await { storedTrips().isEmpty() }
    }

    @Test
    fun debriefingsEditDeleteBulkDeleteAndShare() {
        val storage = PostDiveInterviewStorage(ctx)
        // "x" has no stored dive; the view model still lists its debriefing, for three in all.
        offMain { listOf("a", "b", "x").forEach { storage.save(PostDiveInterview(diveId = it)) } }
        val vm = InterviewViewModel(ctx)
        await { vm.interviews.value.size == 3 }
        val ivA = vm.getForDive("a")!!

        // Edit through the sheet's save action.
        val editTarget = mutableStateOf<PostDiveInterview?>(ivA)
        // Saving stores the edited copy and clears the edit target, which closes the sheet.
        DebriefingSaveAction(vm, editTarget)(ivA.copy(respiratory = SymptomSeverity.MEDIUM, comments = "tight chest"))
        await { offMain { storage.getForDive("a") }?.respiratory == SymptomSeverity.MEDIUM }
        assertEquals(null, editTarget.value)

        // Share selected as text: the chooser carries the built text with the dive label.
        // The screen shares from its activity.
        val act = Robolectric.buildActivity(android.app.Activity::class.java).get()
        val dives = mutableStateOf(listOf(a, b))
        ShareSelectedInterviewsAction(listOf(vm.getForDive("a")!!), act, dives)()
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        val text = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // "2 May 2025" is dive a's date, from the dive list passed in.
        assertTrue(text, text.contains("2 May 2025") && text.contains("Respiratory & Chest: MEDIUM") && text.contains("tight chest"))

        // Share as PDF (the top bar's button): a PDF file through the FileProvider that holds the text.
        shareInterviewsAsPdf(act, listOf(vm.getForDive("a")!!), dives.value)
        val pdfShare = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("debriefings.pdf", pdfShare.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
        // ISO-8859-1 maps each byte to one character, so the PDF bytes decode without error and
        // the text can be searched.
        val pdf = java.io.File(act.cacheDir, "exports/debriefings.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Respiratory & Chest: MEDIUM") && pdf.contains("tight chest"))

        // Delete one, then bulk delete the rest (selection cleared, select mode left).
        val del = mutableStateOf<PostDiveInterview?>(vm.getForDive("x"))
        val selected = mutableStateOf(setOf("x", "a"))
        // Deleting x also removes it from the selection, leaving {"a"}.
        DeleteDebriefingAction(vm, del.value!!, del, selected)()
        await { offMain { storage.getAll() }.map { it.diveId }.toSet() == setOf("a", "b") }
        assertEquals(setOf("a"), selected.value)
        selected.value = setOf("a", "b")
        val selectionMode = mutableStateOf(true)
        // After the bulk delete, select mode is switched off.
        BulkDeleteConfirmAction(vm, selected, mutableStateOf(true), selectionMode)()
        await { offMain { storage.getAll() }.isEmpty() && vm.interviews.value.isEmpty() }
        assertEquals(false, selectionMode.value)
    }
}

/**
 * Renders screens inside MainActivity, replacing its content with the composable under test.
 */
@RunWith(RobolectricTestRunner::class)
class DebriefingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetDb()

    @Test
    fun rowShareSendsThatDebriefingAsPdf() {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        // The database is reset after the activity has launched, so the screen reads only the data
        // written below.
        resetDb()
        initWorkManager(app)
        val dive = DiveLog(id = "a", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole", maxDepth = 30.0, divetime = 2400)
        offMain { DiveRepository(app).mergeDives("Perdix", listOf(dive)); PostDiveInterviewStorage(app).save(PostDiveInterview(diveId = "a", comments = "tight chest")) }
        val vms = Triple(InterviewViewModel(app), MyDivesViewModel(app), AiViewModel(app))
        rule.activity.runOnUiThread { rule.activity.setContent { DebriefingsScreen(vms.first, vms.second, vms.third, onBack = {}) } }
        // Waits until the dive's date label is rendered, which shows the dive and its debriefing
        // have loaded.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("2 May 2025", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Share PDF").performClick()
        val share = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared intent is typed as a PDF, and the exported file holds the dive date and the
        // comment.
        assertEquals("application/pdf", share.type)
        val pdf = java.io.File(app.cacheDir, "exports/debriefings.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(pdf, pdf.contains("2 May 2025") && pdf.contains("tight chest"))
    }

    @Test
    fun twoDebriefingsOfOneDiveAreBothListed() {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        resetDb()
        initWorkManager(app)
        // Two debriefings for the same dive, numbered 1 and 2, are both expected to be listed.
        offMain { PostDiveInterviewStorage(app).saveAll(listOf(PostDiveInterview(diveId = "a", interviewNumber = 1), PostDiveInterview(diveId = "a", interviewNumber = 2))) }
        val vms = Triple(InterviewViewModel(app), MyDivesViewModel(app), AiViewModel(app))
        rule.activity.runOnUiThread { rule.activity.setContent { DebriefingsScreen(vms.first, vms.second, vms.third, onBack = {}) } }
        rule.waitUntil(10_000) { listOf("#1", "#2").all { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
    }

    @Test
    fun tripEditorSaveKeepsDivesThatLoadedAfterItOpenedAndTheTypedWeight() {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        resetDb()
        initWorkManager(app)
        val a = DiveLog(id = "a", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole", maxDepth = 30.0, divetime = 2400)
        val b = DiveLog(id = "b", datetime = "2025-05-03T10:00:00", deviceName = "Perdix", diveSite = "Canyon", maxDepth = 20.0, divetime = 2400)
        val trip = DiveTrip(id = "t1", name = "Red Sea", startDate = "2025-05-01", endDate = "2025-05-05")
        // Dive a is already in t1; dive b is not.
        offMain { DiveRepository(app).mergeDives("Perdix", listOf(a, b)); DiveRepository(app).updateDive(a.copy(tripId = "t1")); TripStorage(app).add(trip) }
        val vm = MyDivesViewModel(app)
        await { vm.allDives.value.any { it.id == "a" && it.tripId == "t1" } }
        // The editor opens before the dives are loaded; they arrive while it is open.
        val loaded = vm.allDives.value
        // Emptying the list before the editor opens, then restoring it, makes the dives arrive
        // while the editor is open.
        vm._allDives.value = emptyList()
        rule.activity.runOnUiThread { rule.activity.setContent { TripEditModal(trip, vm, SettingsViewModel(app), null, onDismiss = {}) } }
        rule.waitForIdle()
        vm._allDives.value = loaded
        rule.waitForIdle()
        // Add dive b and type the weight with a decimal comma, then save.
        rule.onNodeWithText("Canyon").performScrollTo().performClick()
        rule.onNodeWithText("Trip Biometrics").performScrollTo().performClick()
        // The weight is typed with a decimal comma; the final check expects it stored as 80.5.
        rule.onNodeWithText("Weight kg").performScrollTo().performTextReplacement("80,5")
        rule.onNodeWithText("Save Trip").performClick()
        await { vm.allDives.value.any { it.id == "b" && it.tripId == "t1" } }
        // Dive a, which loaded after the editor opened, keeps its t1 assignment through the save.
        assertEquals("t1", vm.allDives.value.first { it.id == "a" }.tripId)
        await { offMain { TripStorage(app).getAll() }.singleOrNull()?.weightKg == 80.5 }
    }
}
