package com.welvavo

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Dive detail (J17): edits made through the screen's gas editors are stored by saveDive. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiveDetailTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        SoftwareAndroidKeyStore.install()
        resetDb()
        initWorkManager(ctx)
    }

    @After
    fun tearDown() = resetDb()

    @Test
    fun gasEditIsSavedWithItsSac() {
        val dive = DiveLog(id = "d1", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole",
            maxDepth = 20.0, avgDepth = 10.0, divetime = 3000,
            gasMixes = listOf(GasMix(cylinderSize = 12.0, startPressure = 200.0, endPressure = 50.0)))
        offMain { DiveRepository(ctx).mergeDives("Perdix", listOf(dive)) }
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
        offMain { stored = DiveRepository(ctx).loadAllDivesIncludingDeleted().first { it.id == "d1" } }
        val mix = stored!!.gasMixes.first()
        assertEquals(0.32, mix.oxygen, 1e-9)
        assertEquals(34.4, mix.mod!!, 1e-9)
        assertEquals(1.4, mix.ppO2!!, 1e-9)
        // 150 bar x 12 L over 50 min at 2 ata average -> 18 L/min at the surface.
        assertEquals(18.0, stored!!.sacLMin!!, 1e-9)
    }
}
