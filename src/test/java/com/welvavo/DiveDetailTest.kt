package com.welvavo

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewModelScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Dive detail (J17): a new dive, gas edits, photos and the adjusted-GF recompute are stored. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DiveDetailTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val ctx = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        resetDb()
        initWorkManager(ctx)
    }

    private var created: MyDivesViewModel? = null

    @After
    fun tearDown() {
        // The view model's last writes (renumbering after a save) finish before the database closes.
        created?.viewModelScope?.coroutineContext?.get(kotlinx.coroutines.Job)?.let { job -> job.cancel(); await("view model done") { job.isCompleted } }
        resetDb()
    }

    private fun stored(id: String) = offMain { DiveRepository(ctx).loadAllDivesIncludingDeleted().firstOrNull { it.id == id } }

    private fun show(vm: MyDivesViewModel) {
        val app = ctx
        val vms = listOf(SettingsViewModel(app), InterviewViewModel(app), AiViewModel(app), NotificationViewModel(app))
        rule.activity.runOnUiThread {
            rule.activity.setContent {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "dive_detail") {
                    composable("dive_detail") {
                        DiveDetailRoute(vm, vms[0] as SettingsViewModel, vms[1] as InterviewViewModel, vms[2] as AiViewModel,
                            vms[3] as NotificationViewModel, PaddingValues(), nav)
                    }
                }
            }
        }
        rule.waitForIdle()
    }

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    private fun click(label: String) { rule.onNodeWithText(label).performScrollTo().performClick(); rule.waitForIdle() }

    @Test
    fun newDiveTypedIntoTheScreenIsSavedWithItsGasEditsAndSac() {
        val vm = MyDivesViewModel(ctx).also { created = it }
        vm.clearSelection()
        show(vm)
        type("Dive site", "Canyon")
        type("Max depth (m)", "20")
        type("Avg depth (m)", "10")
        type("Time (min)", "50")
        click("Add gas")
        type("O2 %", "32")
        type("MOD", "34.4")
        type("ppO2", "1.4")
        type("Cylinder (L)", "12")
        type("Start bar", "200")
        type("End bar", "50")
        rule.onNodeWithText("Save").performClick()

        val dive = awaitValue("saved dive", { offMain { DiveRepository(ctx).loadAllDives() }.firstOrNull { it.diveSite == "Canyon" } }) { it != null }!!
        val mix = dive.gasMixes.single()
        assertEquals(listOf(20.0, 3000, 0.32, 34.4, 1.4, 12.0, 200.0, 50.0),
            listOf(dive.maxDepth, dive.divetime, mix.oxygen, mix.mod, mix.ppO2, mix.cylinderSize, mix.startPressure, mix.endPressure))
        // 150 bar x 12 L over 50 min at 2 ata average -> 18 L/min at the surface.
        assertEquals(18.0, dive.sacLMin!!, 1e-9)
    }

    @Test
    fun pickedPhotoIsAddedAndDeletedAndRecomputeSetsAdjustedGf() {
        val samples = listOf(DiveSample(0, 0.0), DiveSample(60, 30.0), DiveSample(1500, 30.0), DiveSample(1800, 5.0), DiveSample(2100, 0.0))
        val dive = DiveLog(id = "d2", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Canyon", maxDepth = 30.0,
            divetime = 2100, avgDepth = 15.0, samples = samples, gasMixes = listOf(GasMix()), dssgRaw = 1.0, dssgAdjusted = 1.0)
        offMain { DiveRepository(ctx).mergeDives("Perdix", listOf(dive)) }
        val vm = MyDivesViewModel(ctx).also { created = it }
        await { vm.allDives.value.any { it.id == "d2" } }
        vm.selectDive(vm.allDives.value.first { it.id == "d2" })
        show(vm)

        val jpeg = File(ctx.cacheDir, "picked.jpg")
        jpeg.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        click("Add photos")
        val shadow = shadowOf(rule.activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg)))
        val photo = awaitValue("photo", { stored("d2")!!.photos }) { it.size == 1 }.single()
        type("Cylinder (L)", "12")
        type("Start bar", "200")
        type("End bar", "50")
        rule.onNodeWithText("Save").performClick()
        val sac = awaitValue("sac", { stored("d2")!!.sacLMin }) { it != null }!!
        // The screen shows the saved dive's SAC without being reopened.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("SAC: %.1f L/min".format(sac)).fetchSemanticsNodes().isNotEmpty() }

        click("Recompute adjusted GF")
        rule.onNodeWithText("Recompute").performClick()
        val recomputed = awaitValue("recompute", { stored("d2")!! }) { it.adjustedGfContext == AdjustedGfContext.BIOMETRICS_ONLY }
        assertFalse(recomputed.dssgRaw == 1.0)

        rule.waitUntil(10_000) { rule.onAllNodesWithText("Delete").fetchSemanticsNodes().isNotEmpty() }
        click("Delete")
        await { stored("d2")!!.photos.isEmpty() }
        assertFalse(File(photo).exists())
        // Deleting the photo keeps the saved SAC and the recomputed GF.
        assertEquals(listOf(sac, recomputed.dssgRaw), stored("d2")!!.let { listOf(it.sacLMin, it.dssgRaw) })
    }
}
