/*
 * Tests the settings screen and its view model under Robolectric. SettingsTest calls
 * SettingsViewModel directly for gear lists, defaults, service dates, profile, risk factors, theme
 * and encrypted backup. Each step waits until both storage and the view model's state agree.
 * SettingsScreenTest drives MainActivity's Compose UI instead: a settings route hosted in a
 * NavHost, a buddy dialog, profile and equipment dialogs, cloud actions without an account, the
 * diagnostics export and the buddy picker. Each suite signs a diver in and installs the software
 * key store before building a view model.
 */
package com.welvavo

import android.app.Application
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import java.io.File
import java.util.zip.ZipFile
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        // A signed-in diver exists before the view model is built, so its loads find one.
        signInDiver(app)
        vm = SettingsViewModel(app)
        // Let the view model's start-up loads land first, as they do before a user can tap anything.
        repeat(20) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(50) }
    }

    @Test
    fun gearListsAddEditDeleteAreStored() {
        vm.addBuddy(Buddy(name = "Rosa", email = "rosa@example.com"))
        await("buddy added") { vm.buddies.value.any { it.name == "Rosa" } }
        val rosa = vm.buddies.value.single { it.name == "Rosa" }
        vm.updateBuddy(rosa.copy(phone = "+31 6 1234 5678"))
        // The edit counts as done only when the stored copy and the view model's copy both have a
        // phone.
        await("buddy edited") { offMain { BuddyStorage(app).getAll() }.single { it.id == rosa.id }.phone != null && vm.buddies.value.single { it.id == rosa.id }.phone != null }
        vm.deleteBuddy(rosa.id)

        vm.addCylinder(Cylinder(name = "Twin 7", volumeL = 14.0, cylinderType = "Steel", workingPressure = 300.0))
        await("cylinder added") { vm.cylinders.value.any { it.name == "Twin 7" } }
        val twin = vm.cylinders.value.single { it.name == "Twin 7" }
        vm.updateCylinder(twin.copy(volumeL = 15.0))
        await("cylinder edited") { offMain { CylinderStorage(app).getAll() }.single { it.id == twin.id }.volumeL == 15.0 && vm.cylinders.value.single { it.id == twin.id }.volumeL == 15.0 }
        // setDefault is checked through defaultCylinder, which must then point at the edited
        // cylinder.
        vm.setDefault(twin.id)
        await("default set") { vm.defaultCylinder.value?.id == twin.id }
        vm.deleteCylinder(twin.id)

        var saved: Boolean? = null
        // The callback reports whether the save succeeded, and the wait needs both that report and
        // the item in the list.
        vm.addEquipment(Equipment(type = "Regulator", brand = "Apeks", model = "XTX50", serviceIntervalMonths = 12)) { saved = it }
        await("equipment added") { saved != null && vm.equipment.value.any { it.model == "XTX50" } }
        assertEquals(true, saved)
        val reg = vm.equipment.value.single { it.model == "XTX50" }
        vm.updateEquipment(reg.copy(serialNumber = "SN-1"))
        await("equipment edited") { offMain { EquipmentStorage(app).getAll() }.single { it.id == reg.id }.serialNumber == "SN-1" && vm.equipment.value.single { it.id == reg.id }.serialNumber == "SN-1" }
        vm.deleteEquipment(reg.id)

        vm.addDiveCenter(DiveCenter(name = "Blue Hole Divers"))
        await("centre added") { vm.diveCenters.value.any { it.name == "Blue Hole Divers" } }
        // single() assumes the empty database, where this centre is the only one.
        val centre = vm.diveCenters.value.single()
        vm.updateDiveCenter(centre.copy(locationText = "Dahab"))
        await("centre edited") { offMain { DiveCenterStorage(app).getAll() }.single().locationText == "Dahab" && vm.diveCenters.value.single().locationText == "Dahab" }
        // The professional is linked to the centre by id and is deleted before the centre.
        vm.addDiveProfessional(DiveProfessional(name = "Sam", workplaceDiveCenterIds = listOf(centre.id)))
        await("pro added") { vm.diveProfessionals.value.any { it.name == "Sam" } }
        val sam = vm.diveProfessionals.value.single()
        vm.updateDiveProfessional(sam.copy(proLevel = "Instructor"))
        await("pro edited") { offMain { DiveProfessionalStorage(app).getAll() }.single().proLevel == "Instructor" && vm.diveProfessionals.value.single().proLevel == "Instructor" }
        vm.deleteDiveProfessional(sam.id)
        await("pro deleted") { vm.diveProfessionals.value.isEmpty() }
        vm.deleteDiveCenter(centre.id)

        // All five removals are polled together, since each delete publishes on its own.
        awaitValue("all deleted", {
            listOf(vm.buddies.value.none { it.id == rosa.id }, vm.cylinders.value.none { it.id == twin.id },
                vm.equipment.value.none { it.id == reg.id }, vm.diveProfessionals.value.isEmpty(), vm.diveCenters.value.isEmpty())
        }) { it.all { ok -> ok } }
        assertTrue(offMain {
            BuddyStorage(app).getAll().none { it.id == rosa.id } && CylinderStorage(app).getAll().none { it.id == twin.id } &&
                EquipmentStorage(app).getAll().none { it.id == reg.id } &&
                DiveProfessionalStorage(app).getAll().isEmpty() && DiveCenterStorage(app).getAll().isEmpty()
        })
    }

    @Test
    fun settingADefaultMarksTheChangedGearForUpload() {
        val states = offMain {
            val cylinders = CylinderStorage(app)
            cylinders.saveAll(listOf(Cylinder(id = "c1", name = "A", volumeL = 12.0, cylinderType = "Steel", workingPressure = 232.0, isDefault = true, syncVersion = 1),
                Cylinder(id = "c2", name = "B", volumeL = 15.0, cylinderType = "Steel", workingPressure = 232.0, syncVersion = 1)))
            // Moving the default from c1 to c2 changes both records, so both must end up DIRTY
            // from their synced version 1.
            cylinders.setDefault("c2")
            val equipment = EquipmentStorage(app)
            equipment.saveAll(listOf(Equipment(id = "f1", type = "Fins", brand = "Mares", model = "X", isDefault = true, syncVersion = 1),
                Equipment(id = "f2", type = "Fins", brand = "Apeks", model = "RK3", syncVersion = 1)))
            // For equipment the default is per type, so f2 takes it from f1 among the fins.
            equipment.setDefaultForType("f2", "Fins")
            // Stock cylinders are left out of the map; only the two saved ones are compared.
            cylinders.getAll().filterNot { it.isStock }.associate { it.id to (it.isDefault to it.syncState) } +
                equipment.getAll().associate { it.id to (it.isDefault to it.syncState) }
        }
        assertEquals(mapOf("c1" to (false to SyncState.DIRTY), "c2" to (true to SyncState.DIRTY),
            "f1" to (false to SyncState.DIRTY), "f2" to (true to SyncState.DIRTY)), states)
    }

    @Test
    fun equipmentServiceStatusAndNextServiceFollowTheDates() {
        val zone = java.time.ZoneId.systemDefault()
        // monthsAgo(m, days) is local midnight m months back plus a number of days, in epoch
        // milliseconds.
        fun monthsAgo(m: Long, days: Long = 0) = java.time.LocalDate.now().minusMonths(m).plusDays(days).atStartOfDay(zone).toInstant().toEpochMilli()
        val base = Equipment(type = "Regulator", brand = "Apeks", model = "XTX50", serviceIntervalMonths = 12)
        assertEquals(ServiceStatus.OK, base.copy(dateOfLastService = monthsAgo(6)).computeServiceStatus())
        // Twelve months back plus 10 days puts the service due in 10 days, which gives WARNING; 13
        // months back is overdue, which gives ALERT.
        assertEquals(ServiceStatus.WARNING, base.copy(dateOfLastService = monthsAgo(12, days = 10)).computeServiceStatus())
        assertEquals(ServiceStatus.ALERT, base.copy(dateOfLastService = monthsAgo(13)).computeServiceStatus())

        // The equipment dialog's interval field keeps digits only and moves the next service date with it.
        val last = androidx.compose.runtime.mutableStateOf<Long?>(monthsAgo(13))
        val interval = androidx.compose.runtime.mutableStateOf("")
        val next = androidx.compose.runtime.mutableStateOf<Long?>(null)
        // "1a2" keeps its digits as 12, and the next service date is 13 months ago plus 12 months,
        // that is, one month ago.
        ServiceIntervalChangeHandler(interval, last, androidx.compose.runtime.mutableStateOf(null), next)("1a2")
        assertEquals("12", interval.value)
        assertEquals(monthsAgo(1), next.value)

        vm.addEquipment(base.copy(dateOfLastService = monthsAgo(13))) {}
        await("overdue item stored") { vm.equipment.value.any { it.model == "XTX50" && it.computeServiceStatus() == ServiceStatus.ALERT } }
        val now = System.currentTimeMillis()
        vm.markAsServiced(vm.equipment.value.single { it.model == "XTX50" }.id, now, "Dahab Dive Shop")
        val serviced = awaitValue("serviced", { vm.equipment.value.single { it.model == "XTX50" } }) { it.dateOfLastService == now }
        assertEquals(ServiceStatus.OK, serviced.computeServiceStatus())
        // After servicing now, the next service is the local date 12 months on.
        assertEquals(java.time.LocalDate.now().plusMonths(12), java.time.Instant.ofEpochMilli(serviced.nextServiceDate!!).atZone(zone).toLocalDate())
    }

    @Test
    fun diverProfileRiskFactorsAndThemeAreStored() {
        vm.saveProfile(DiverProfile(firstName = "Ana", phone = "+31 6 0000 0000"))
        // Storage is written before the VM publishes: wait for the VM's copy, which the edit starts from.
        await("profile saved") { vm.diverProfile.value.firstName == "Ana" }
        // Clearing a field that was set records it in explicitClearFields.
        vm.saveProfile(vm.diverProfile.value.copy(phone = null))
        await("phone cleared") { vm.diverProfile.value.phone == null }
        // Only the cleared phone is listed, not the fields that were never set.
        assertEquals(listOf("phone"), DiverProfileStorage(app).get().explicitClearFields)

        val custom = RiskFactorSettings.DEFAULT.copy(smokingYes = 0.4)
        vm.saveRiskFactorSettings(custom)
        await("risk factors saved") { RiskFactorSettingsStorage(app).get().smokingYes == 0.4 }
        vm.resetRiskFactorSettings()
        await("risk factors reset") { RiskFactorSettingsStorage(app).get().smokingYes == RiskFactorSettings.DEFAULT.smokingYes }

        vm.setTheme(AppTheme.TROPICAL)
        // setTheme updates the shared ThemePreferences at once, with no wait needed.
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
        // As after a sync: the backup holds the buddy as CLEAN.
        offMain { BuddyStorage(app).saveAll(listOf(rosa.copy(syncState = SyncState.CLEAN))) }

        vm.exportFullBackup(password)
        // The export is awaited until it leaves Idle and Working; the cast after it makes any end
        // state other than Done fail the test.
        await("export") { vm.backupState.value.let { it !is SettingsViewModel.BackupState.Idle && it !is SettingsViewModel.BackupState.Working } }
        val shared = (vm.backupState.value as SettingsViewModel.BackupState.Done).uri
        // Restore reads the file the user picks: the shared backup, through the FileProvider.
        val uri = shared

        // The data is changed after the export, so the restore has something to put back.
        vm.deleteBuddy(rosa.id)
        vm.saveProfile(DiverProfile(firstName = "Bea"))
        await("data changed") { vm.buddies.value.isEmpty() && vm.diverProfile.value.firstName == "Bea" }

        vm.validateBackup(uri, password)
        await("validated") { vm.restoreState.value.let { it !is SettingsViewModel.RestoreState.Idle && it !is SettingsViewModel.RestoreState.Validating } }
        // Validation must stop at AwaitingConfirmation; the state is included in the failure
        // message.
        assertTrue("${vm.restoreState.value}", vm.restoreState.value is SettingsViewModel.RestoreState.AwaitingConfirmation)
        vm.confirmRestore(uri, password)
        await("restored") { vm.restoreState.value.let { it is SettingsViewModel.RestoreState.Done || it is SettingsViewModel.RestoreState.Failed } }
        assertEquals(SettingsViewModel.RestoreState.Done, vm.restoreState.value)
        val restored = offMain { BuddyStorage(app).getAll() }.single { it.id == rosa.id }
        assertEquals(rosa.name, restored.name)
        // Restored records are marked for upload again.
        assertEquals(SyncState.DIRTY, restored.syncState)
        // The profile is restored to its exported name as well.
        assertEquals("Ana", DiverProfileStorage(app).get().firstName)
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The node is scrolled into view by default before the click, and the test waits for idle
     * after it.
     */
    private fun click(text: String, scroll: Boolean = true) {
        rule.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick(); rule.waitForIdle()
    }
    /**
     * The title is scrolled to inside the lazy list first, because its header may not be composed
     * yet.
     */
    private fun section(title: String) { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(title)); click(title) }

    @Test
    fun gearDialogAsksBeforeDiscardingAndDiagnosticsBundlesTheCrashReports() {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        signInDiver(app)
        // A crash report file is written before the screen opens, so the diagnostics bundle has
        // one to include.
        File(crashReportsDir(app), "crash_1.txt").apply { parentFile!!.mkdirs() }.writeText("boom")
        val vm = SettingsViewModel(app)
        vm.addCylinder(Cylinder(name = "Twin 7", volumeL = 14.0, cylinderType = "Steel", workingPressure = 300.0))
        await("cylinder stored") { vm.cylinders.value.any { it.name == "Twin 7" } }
        // setContent replaces the activity's content on the UI thread with the settings route
        // alone, backed by this view model.
        rule.activity.runOnUiThread {
            rule.activity.setContent {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "settings") {
                    composable("settings") { SettingsRoute(vm, NotificationViewModel(app), PaddingValues(), nav) }
                }
            }
        }
        rule.waitForIdle()
        rule.onNodeWithText("Buddies").performClick()
        rule.onNodeWithText("Add buddy").performClick()
        rule.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Rosa")
        // Cancel on a dialog with input asks first, and "Keep editing" returns to it, so Save
        // still stores the typed name.
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Keep editing").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.waitUntil(10_000) { offMain { BuddyStorage(app).getAll() }.any { it.name == "Rosa" } }

        // Only the stored cylinder offers "Set as default"; the stock ones could not keep it.
        section("Cylinders")
        // Exactly one "Set as default" is shown, for the stored cylinder.
        assertEquals(1, rule.onAllNodesWithText("Set as default").fetchSemanticsNodes().size)
        click("Set as default")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Default: Twin 7").fetchSemanticsNodes().isNotEmpty() }
        section("Cylinders")

        // The diver profile takes a birth date (picker) and a sex, saved with the rest; a decimal
        // comma in the weight is kept.
        section("Diver Profile")
        click("Edit profile")
        rule.onNode(hasSetTextAction() and hasText("Weight (kg)")).performScrollTo().performTextInput("80,5")
        click("Pick")
        rule.onNodeWithContentDescription("Switch to text input mode").performClick()
        // The picker's text field takes the digits as month, day and year, giving 12 May 1985.
        rule.onNode(hasSetTextAction() and hasText("Date")).performTextInput("05121985")
        click("OK", scroll = false)
        click("Female")
        click("Save", scroll = false)
        // The expected birth date is midnight UTC of that day, the form in which date picker
        // selections are given in milliseconds.
        val born = java.time.LocalDate.of(1985, 5, 12).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
        // The typed "80,5" must be stored as 80.5.
        await("profile saved") { DiverProfileStorage(app).get().let { it.birthDate == born && it.biologicalSex == BiologicalSex.FEMALE && it.weightKg == 80.5 } }

        // Equipment stores its dives before service, so the dive-count warning can fire.
        section("Equipment")
        click("Add equipment")
        rule.onNode(hasSetTextAction() and hasText("Brand")).performTextInput("Apeks")
        rule.onNode(hasSetTextAction() and hasText("Dives before service")).performScrollTo().performTextInput("50")
        click("Save", scroll = false)
        val reg = awaitValue("equipment stored", { offMain { EquipmentStorage(app).getAll() }.firstOrNull { it.brand == "Apeks" } }) { it != null }!!
        assertEquals(50, reg.maxDivesBeforeService)
        // With 50 dives logged and 50 allowed before service, the item is in ALERT.
        assertEquals(ServiceStatus.ALERT, reg.copy(actualDives = 50).computeServiceStatus())
        section("Equipment")

        // Service → Sync with cloud: both actions ask first, then show the view model's error (no cloud account).
        section("Service")
        click("Sync with cloud")
        click("Start fresh sync session")
        click("Start", scroll = false)
        // Without a cloud account each action ends in this error, which must be dismissed before
        // the next one.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Not authenticated. Please sign in first.").fetchSemanticsNodes().isNotEmpty() }
        click("Dismiss")
        click("Re-upload all dives")
        click("Re-upload", scroll = false)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Not authenticated. Please sign in first.").fetchSemanticsNodes().isNotEmpty() }

        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Diagnostics (crash report)"))
        rule.onNodeWithText("Diagnostics (crash report)").performClick()
        rule.onNodeWithText("Bundle for Export").performScrollTo().performClick()
        val exports = File(app.cacheDir, "exports")
        // The bundle is read once it is whole.
        rule.waitUntil(10_000) { exports.listFiles()?.any { it.name.startsWith("diagnostics_") && runCatching { ZipFile(it).close() }.isSuccess } == true }
        val zip = exports.listFiles()!!.single { it.name.startsWith("diagnostics_") }
        val names = ZipFile(zip).use { z -> z.entries().toList().map { it.name } }
        assertTrue("$names", names.containsAll(listOf("crash_reports/crash_1.txt", "device_info.txt")))

        // The dive editor's buddy picker: stored buddies toggle, other names stay free text.
        var picked: String? = null
        rule.activity.runOnUiThread {
            // The picker starts from a stored buddy and a free-text name; it stays open through a
            // remembered true flag and reports the result through the callback.
            rule.activity.setContent { BuddyPickerDialog("Rosa, Kim", androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(true) }) { picked = it } }
        }
        // The main looper is idled in each poll so the new content composes.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); rule.onAllNodesWithText("Rosa").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Rosa").performClick()
        rule.onNodeWithText("OK").performClick()
        // Clicking the stored buddy toggles it off, so only the free-text name is left after OK.
        assertEquals("Kim", picked)
    }
}
