/*
 * Renders the Account card as a lazy-list item. The summary comes from the current user, and the
 * expanded flag comes from the shared accountExpanded state. The expanded body is delegated to
 * UserAccountSectionContent, which receives the State and MutableState holders themselves rather
 * than their values. Because of that, the content reads and writes those holders, such as the
 * dialog flags, on its own.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class AccountSectionItem(
    private val accountExpanded: MutableState<Boolean>,
    private val currentUser: State<User?>,
    private val allUsers: State<List<User>>,
    private val isSyncConnected: State<Boolean>,
    private val showEditProfile: MutableState<Boolean>,
    private val showChangePassword: MutableState<Boolean>,
    private val showSwitchAccount: MutableState<Boolean>,
    private val showAddAccountConfirm: MutableState<Boolean>,
    private val showDeleteAccount: MutableState<Boolean>,
    private val showCreateCloudAccount: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val user = currentUser.value
        // Summary falls back from display name to e-mail, then to empty
        val summary = user?.let { it.displayName ?: it.email } ?: ""
        // Reading the value during composition makes this item recompose whenever the expanded
        // flag changes.
        val isExpanded = accountExpanded.value
        // Keyed on the state holder, so the same action object is reused across recompositions and
        // is rebuilt only if a different holder is passed in.
        val onToggle = remember(accountExpanded) { ToggleAccountExpandedAction(accountExpanded) }
        SettingsSectionCard(
            title = "Account",
            summary = summary,
            isExpanded = isExpanded,
            onToggle = onToggle,
            content = { UserAccountSectionContent(
                currentUser,
                allUsers,
                isSyncConnected,
                showEditProfile,
                showChangePassword,
                showSwitchAccount,
                showAddAccountConfirm,
                showDeleteAccount,
                showCreateCloudAccount,
            ) }
        )
    }
}
