/*
 * Fills a lazy list with the settings screen as sixteen items in a fixed top-to-bottom order. The
 * class holds only references handed in by its creator: Compose state holders, the
 * SettingsViewModel, an activity-result launcher and a navigation callback. Invoking it with a
 * LazyListScope registers the items, and each item lambda renders one section with the references
 * that section needs. Some references, such as showSyncLog, isSyncing, syncBaseUrl, diveCenters
 * and viewModel, reach more than one section, so those sections read the same state.
 */
package com.welvavo

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * As a Function1<LazyListScope, Unit>, an instance can be passed wherever a LazyListScope.() ->
 * Unit content lambda is expected; every constructor value is stored unchanged and used only
 * inside the item lambdas.
 */
internal class SettingsScreenLazyContent(
    private val accountExpanded: MutableState<Boolean>,
    private val currentUser: androidx.compose.runtime.State<User?>,
    private val allUsers: androidx.compose.runtime.State<List<User>>,
    private val isSyncConnected: androidx.compose.runtime.State<Boolean>,
    private val showEditProfile: MutableState<Boolean>,
    private val showChangePassword: MutableState<Boolean>,
    private val showSwitchAccount: MutableState<Boolean>,
    private val showAddAccountConfirm: MutableState<Boolean>,
    private val showDeleteAccount: MutableState<Boolean>,
    private val showCreateCloudAccount: MutableState<Boolean>,
    private val profileExpanded: MutableState<Boolean>,
    private val diverProfile: androidx.compose.runtime.State<DiverProfile>,
    private val showDiverProfile: MutableState<Boolean>,
    private val buddiesExpanded: MutableState<Boolean>,
    private val buddies: androidx.compose.runtime.State<List<Buddy>>,
    private val viewModel: SettingsViewModel,
    private val showAddBuddy: MutableState<Boolean>,
    private val professionalsExpanded: MutableState<Boolean>,
    private val diveProfessionals: androidx.compose.runtime.State<List<DiveProfessional>>,
    private val diveCenters: androidx.compose.runtime.State<List<DiveCenter>>,
    private val showAddProfessional: MutableState<Boolean>,
    private val diveCentersExpanded: MutableState<Boolean>,
    private val showAddDiveCenter: MutableState<Boolean>,
    private val equipmentExpanded: MutableState<Boolean>,
    private val equipment: androidx.compose.runtime.State<List<Equipment>>,
    private val showManageTypes: MutableState<Boolean>,
    private val equipmentTypes: androidx.compose.runtime.State<List<String>>,
    private val showAddEquipment: MutableState<Boolean>,
    private val highlightEquipmentId: MutableState<String?>,
    private val cylindersExpanded: MutableState<Boolean>,
    private val cylinders: androidx.compose.runtime.State<List<Cylinder>>,
    private val defaultCylinder: androidx.compose.runtime.State<Cylinder?>,
    private val showAddCylinder: MutableState<Boolean>,
    private val riskFactorsExpanded: MutableState<Boolean>,
    private val localRiskFactorSettings: MutableState<RiskFactorSettings>,
    private val siPolicyExpanded: MutableState<Boolean>,
    private val syncExpanded: MutableState<Boolean>,
    private val showSyncLog: MutableState<Boolean>,
    private val syncBaseUrl: androidx.compose.runtime.State<String>,
    private val syncConnectedEmail: androidx.compose.runtime.State<String?>,
    private val lastSyncTime: androidx.compose.runtime.State<String?>,
    private val isSyncing: androidx.compose.runtime.State<Boolean>,
    private val syncProgress: androidx.compose.runtime.State<String?>,
    private val syncError: androidx.compose.runtime.State<String?>,
    private val autoSyncEnabled: androidx.compose.runtime.State<Boolean>,
    private val themeExpanded: MutableState<Boolean>,
    private val appTheme: androidx.compose.runtime.State<AppTheme>,
    private val backupExpanded: MutableState<Boolean>,
    private val backupState: androidx.compose.runtime.State<SettingsViewModel.BackupState>,
    private val restoreState: androidx.compose.runtime.State<SettingsViewModel.RestoreState>,
    private val showExportPasswordDialog: MutableState<Boolean>,
    private val pickBackupLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingRestoreUri: MutableState<Uri?>,
    private val pendingRestorePassword: MutableState<String>,
    private val serviceExpanded: MutableState<Boolean>,
    private val dcImportExpanded: MutableState<Boolean>,
    private val syncWithCloudExpanded: MutableState<Boolean>,
    private val widgetExpanded: MutableState<Boolean>,
    private val showDiagnostics: MutableState<Boolean>,
    private val onNavigateToAcknowledgements: () -> Unit,
) : Function1<LazyListScope, Unit> {

    // The order of the item calls is the order on screen. No item gets a key, so the list
    // identifies items by index, and inserting, removing or reordering a line here shifts the
    // identity, and any position-keyed saved state, of every item below it.
    override fun invoke(lazyColumn: LazyListScope) {
        // The Item(...)(this) pattern builds a helper and calls it at once with the item's
        // LazyItemScope; the helper is rebuilt on each recomposition of the item, so anything kept
        // in its own fields does not persist.
        lazyColumn.item { AccountSectionItem(accountExpanded, currentUser, allUsers, isSyncConnected, showEditProfile, showChangePassword, showSwitchAccount, showAddAccountConfirm, showDeleteAccount, showCreateCloudAccount)(this) }
        lazyColumn.item { DiverProfileItem(profileExpanded, diverProfile, showDiverProfile)(this) }
        // Here the helper is put in scope with with(...) and its Content() is called, instead of
        // being invoked with this.
        lazyColumn.item { with(BuddiesSectionItem(buddiesExpanded, buddies, viewModel, showAddBuddy)) { Content() } }
        // diveCenters goes to this section and to DiveCentersSectionItem on the next line, so both
        // read one list state.
        lazyColumn.item { with(ProfessionalsSectionItem(professionalsExpanded, diveProfessionals, diveCenters, viewModel, showAddProfessional)) { Content() } }
        lazyColumn.item { with(DiveCentersSectionItem(diveCentersExpanded, diveCenters, viewModel, showAddDiveCenter)) { Content() } }
        lazyColumn.item { EquipmentSectionContent(equipmentExpanded, equipment, showManageTypes, viewModel, equipmentTypes, showAddEquipment, highlightEquipmentId) }
        lazyColumn.item { CylindersSectionContent(cylindersExpanded, cylinders, viewModel, defaultCylinder, showAddCylinder) }
        // Receives localRiskFactorSettings as a writable MutableState and no viewModel, so any
        // edit it makes lands in the holder owned by the caller.
        lazyColumn.item { RiskFactorsSectionContent(riskFactorsExpanded, localRiskFactorSettings) }
        lazyColumn.item { SiPolicySectionContent(siPolicyExpanded) }
        // showSyncLog is passed here and to ServiceSectionContent below as the same MutableState,
        // so either section can change the flag the other reads.
        lazyColumn.item { SyncSectionItem(syncExpanded, isSyncConnected, showSyncLog, syncBaseUrl, syncConnectedEmail, lastSyncTime, isSyncing, syncProgress, syncError, autoSyncEnabled, viewModel)(this) }
        lazyColumn.item { appearanceSectionItem(appTheme, themeExpanded, viewModel)(this) }
        // pickBackupLauncher is registered by the caller and only forwarded; pendingRestoreUri and
        // pendingRestorePassword are caller-owned holders, so restore input outlives recomposition
        // of this item.
        lazyColumn.item { backupSectionItem(backupExpanded, backupState, restoreState, showExportPasswordDialog, pickBackupLauncher, pendingRestoreUri, viewModel, pendingRestorePassword)(this) }
        // Takes three separate expanded flags of its own, plus isSyncing and syncBaseUrl, which
        // the sync section above also reads.
        lazyColumn.item { ServiceSectionContent(serviceExpanded, dcImportExpanded, syncWithCloudExpanded, showSyncLog, widgetExpanded, viewModel, isSyncing, syncBaseUrl) }
        lazyColumn.item { DiagnosticsItem(showDiagnostics)(this) }
        lazyColumn.item { AcknowledgementsItem(onNavigateToAcknowledgements)(this) }
        lazyColumn.item { PrivacySectionContent() }
    }
}
