package com.welvavo

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.welvavo.db.DiveSyncDb
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** Dive detail (J17): edits made through the screen's gas editors are stored by saveDive. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiveDetailTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        SoftwareAndroidKeyStore.install()
        resetDb()
        runCatching { WorkManager.initialize(ctx, Configuration.Builder().build()) }
    }

    @After
    fun tearDown() = resetDb()

    private fun resetDb() {
        val field = DiveSyncDb::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as DiveSyncDb?)?.close()
        field.set(null, null)
    }

    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    @Test
    fun gasEditIsSavedWithItsSac() {
        val dive = DiveLog(id = "d1", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole",
            maxDepth = 20.0, avgDepth = 10.0, divetime = 3000,
            gasMixes = listOf(GasMix(cylinderSize = 12.0, startPressure = 200.0, endPressure = 50.0)))
        thread { DiveRepository(ctx).mergeDives("Perdix", listOf(dive)) }.join()
        val vm = MyDivesViewModel(ctx)
        await { vm.allDives.value.any { it.id == "d1" } }
        vm.selectDive(vm.allDives.value.first { it.id == "d1" })

        val edit = mutableStateOf(vm.selectedDive.value!!)
        val o2Text = mutableStateOf("21")
        O2PercentEdit(o2Text, edit, 0)("32")
        ModEdit(edit, 0)("34.4")
        PpO2Edit(edit, 0)("1.4")
        vm.saveDive(edit.value)

        await { vm.allDives.value.first { it.id == "d1" }.gasMixes.first().oxygen == 0.32 }
        var stored: DiveLog? = null
        thread { stored = DiveRepository(ctx).loadAllDivesIncludingDeleted().first { it.id == "d1" } }.join()
        val mix = stored!!.gasMixes.first()
        assertEquals(0.32, mix.oxygen, 1e-9)
        assertEquals(34.4, mix.mod!!, 1e-9)
        assertEquals(1.4, mix.ppO2!!, 1e-9)
        // 150 bar x 12 L over 50 min at 2 ata average -> 18 L/min at the surface.
        assertEquals(18.0, stored!!.sacLMin!!, 1e-9)
    }
}
