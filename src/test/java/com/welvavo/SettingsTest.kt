package com.welvavo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: SettingsViewModel

    @Before
    fun setUp() {
        SoftwareAndroidKeyStore.install()
        ThemePreferences.init(app)
        signInDiver(app)
        vm = SettingsViewModel(app)
        // Let the view model's start-up loads land first, as they do before a user can tap anything.
        repeat(20) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(50) }
    }

    @Test
    fun buddiesAddEditDeleteAreStored() {
        vm.addBuddy(Buddy(name = "Rosa", email = "rosa@example.com"))
        await("buddy added") { vm.buddies.value.any { it.name == "Rosa" } }
        val rosa = vm.buddies.value.single { it.name == "Rosa" }
        vm.updateBuddy(rosa.copy(phone = "+31 6 1234 5678"))
        await("buddy edited") { offMain { BuddyStorage(app).getAll() }.single { it.id == rosa.id }.phone != null }
        vm.deleteBuddy(rosa.id)
        await("buddy deleted") { vm.buddies.value.none { it.id == rosa.id } }
        assertTrue(offMain { BuddyStorage(app).getAll() }.none { it.id == rosa.id })
    }

    @Test
    fun cylindersAddEditDeleteAndDefaultAreStored() {
        vm.addCylinder(Cylinder(name = "Twin 7", volumeL = 14.0, cylinderType = "Steel", workingPressure = 300.0))
        await("cylinder added") { vm.cylinders.value.any { it.name == "Twin 7" } }
        val twin = vm.cylinders.value.single { it.name == "Twin 7" }
        vm.updateCylinder(twin.copy(volumeL = 15.0))
        await("cylinder edited") { offMain { CylinderStorage(app).getAll() }.single { it.id == twin.id }.volumeL == 15.0 }
        vm.setDefault(twin.id)
        await("default set") { vm.defaultCylinder.value?.id == twin.id }
        vm.deleteCylinder(twin.id)
        await("cylinder deleted") { vm.cylinders.value.none { it.id == twin.id } }
        assertTrue(offMain { CylinderStorage(app).getAll() }.none { it.id == twin.id })
    }

    @Test
    fun equipmentAddEditDeleteAreStored() {
        var saved: Boolean? = null
        vm.addEquipment(Equipment(type = "Regulator", brand = "Apeks", model = "XTX50", serviceIntervalMonths = 12)) { saved = it }
        await("equipment added") { saved != null && vm.equipment.value.any { it.model == "XTX50" } }
        assertEquals(true, saved)
        val reg = vm.equipment.value.single { it.model == "XTX50" }
        vm.updateEquipment(reg.copy(serialNumber = "SN-1"))
        await("equipment edited") { offMain { EquipmentStorage(app).getAll() }.single { it.id == reg.id }.serialNumber == "SN-1" }
        vm.deleteEquipment(reg.id)
        await("equipment deleted") { vm.equipment.value.none { it.id == reg.id } }
        assertTrue(offMain { EquipmentStorage(app).getAll() }.none { it.id == reg.id })
    }

    @Test
    fun diveCentersAndProfessionalsAddEditDeleteAreStored() {
        vm.addDiveCenter(DiveCenter(name = "Blue Hole Divers"))
        await("centre added") { vm.diveCenters.value.any { it.name == "Blue Hole Divers" } }
        val centre = vm.diveCenters.value.single()
        vm.updateDiveCenter(centre.copy(locationText = "Dahab"))
        await("centre edited") { offMain { DiveCenterStorage(app).getAll() }.single().locationText == "Dahab" }

        vm.addDiveProfessional(DiveProfessional(name = "Sam", workplaceDiveCenterIds = listOf(centre.id)))
        await("pro added") { vm.diveProfessionals.value.any { it.name == "Sam" } }
        val sam = vm.diveProfessionals.value.single()
        vm.updateDiveProfessional(sam.copy(proLevel = "Instructor"))
        await("pro edited") { offMain { DiveProfessionalStorage(app).getAll() }.single().proLevel == "Instructor" }

        vm.deleteDiveProfessional(sam.id)
        vm.deleteDiveCenter(centre.id)
        await("both deleted") { vm.diveProfessionals.value.isEmpty() && vm.diveCenters.value.isEmpty() }
        assertTrue(offMain { DiveProfessionalStorage(app).getAll().isEmpty() && DiveCenterStorage(app).getAll().isEmpty() })
    }

    @Test
    fun diverProfileRiskFactorsAndThemeAreStored() {
        vm.saveProfile(DiverProfile(firstName = "Ana", phone = "+31 6 0000 0000"))
        // Storage is written before the VM publishes: wait for the VM's copy, which the edit starts from.
        await("profile saved") { vm.diverProfile.value.firstName == "Ana" }
        // Clearing a field that was set records it in explicitClearFields.
        vm.saveProfile(vm.diverProfile.value.copy(phone = null))
        await("phone cleared") { vm.diverProfile.value.phone == null }
        assertEquals(listOf("phone"), DiverProfileStorage(app).get().explicitClearFields)

        val custom = RiskFactorSettings.DEFAULT.copy(smokingYes = 0.4)
        vm.saveRiskFactorSettings(custom)
        await("risk factors saved") { RiskFactorSettingsStorage(app).get().smokingYes == 0.4 }
        vm.resetRiskFactorSettings()
        await("risk factors reset") { RiskFactorSettingsStorage(app).get().smokingYes == RiskFactorSettings.DEFAULT.smokingYes }

        vm.setTheme(AppTheme.TROPICAL)
        assertEquals(AppTheme.TROPICAL, ThemePreferences.instance.theme.value)
        assertEquals(AppTheme.TROPICAL, vm.appTheme.value)
    }

    @Test
    fun encryptedBackupExportThenRestoreGivesTheSameData() {
        val password = "Kelp7Forest"
        vm.addBuddy(Buddy(name = "Rosa"))
        vm.saveProfile(DiverProfile(firstName = "Ana"))
        await("data stored") { vm.buddies.value.any { it.name == "Rosa" } && vm.diverProfile.value.firstName == "Ana" }
        val rosa = vm.buddies.value.single { it.name == "Rosa" }

        vm.exportFullBackup(password)
        await("export") { vm.backupState.value.let { it !is SettingsViewModel.BackupState.Idle && it !is SettingsViewModel.BackupState.Working } }
        val shared = (vm.backupState.value as SettingsViewModel.BackupState.Done).uri
        // Restore reads the file the user picks; closing a FileProvider stream fails under Robolectric on JDK 17
        // (FileDescriptor not opened to reflection), so the exported file is picked by its file URI.
        val uri = android.net.Uri.fromFile(java.io.File(app.cacheDir, "exports/${shared.lastPathSegment}"))

        vm.deleteBuddy(rosa.id)
        vm.saveProfile(DiverProfile(firstName = "Bea"))
        await("data changed") { vm.buddies.value.isEmpty() && vm.diverProfile.value.firstName == "Bea" }

        vm.validateBackup(uri, password)
        await("validated") { vm.restoreState.value.let { it !is SettingsViewModel.RestoreState.Idle && it !is SettingsViewModel.RestoreState.Validating } }
        assertTrue("${vm.restoreState.value}", vm.restoreState.value is SettingsViewModel.RestoreState.AwaitingConfirmation)
        vm.confirmRestore(uri, password)
        await("restored") { vm.restoreState.value.let { it is SettingsViewModel.RestoreState.Done || it is SettingsViewModel.RestoreState.Failed } }
        assertEquals(SettingsViewModel.RestoreState.Done, vm.restoreState.value)
        assertEquals(rosa.name, offMain { BuddyStorage(app).getAll() }.single { it.id == rosa.id }.name)
        assertEquals("Ana", DiverProfileStorage(app).get().firstName)
    }
}
