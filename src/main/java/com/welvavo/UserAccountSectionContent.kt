/*
 * Reads the current user, the user list and the sync connection flag, then hands them to
 * UserAccountContent together with one callback per account action. Each remembered callback only
 * sets its own dialog flag to true, while logout calls UserSession.logout.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.UserAccountSectionContent(
    currentUser: State<User?>,
    allUsers: State<List<User>>,
    isSyncConnected: State<Boolean>,
    showEditProfile: MutableState<Boolean>,
    showChangePassword: MutableState<Boolean>,
    showSwitchAccount: MutableState<Boolean>,
    showAddAccountConfirm: MutableState<Boolean>,
    showDeleteAccount: MutableState<Boolean>,
    showCreateCloudAccount: MutableState<Boolean>
) {
    // Reading each value here subscribes this composable, so a change to any of the three states
    // recomposes it.
    val user = currentUser.value
    val users = allUsers.value
    val syncConnected = isSyncConnected.value
    // With no keys, each action is created once and reused on later recompositions, keeping the
    // state object it first received.
    val onEditProfile = remember { ShowEditProfileAction(showEditProfile) }
    val onChangePassword = remember { ShowChangePasswordAction(showChangePassword) }
    val onSwitchAccount = remember { ShowSwitchAccountAction(showSwitchAccount) }
    val onAddAccount = remember { ShowAddAccountConfirmAction(showAddAccountConfirm) }
    val onDeleteAccount = remember { ShowDeleteAccountAction(showDeleteAccount) }
    val onCreateCloudAccount = remember { ShowCreateCloudAccountAction(showCreateCloudAccount) }
    // LogoutAction is a stateless object, so it is passed directly without remember.
    UserAccountContent(
        user,
        users,
        syncConnected,
        onEditProfile,
        onChangePassword,
        onSwitchAccount,
        LogoutAction,
        onAddAccount,
        onDeleteAccount,
        onCreateCloudAccount
    )
}
