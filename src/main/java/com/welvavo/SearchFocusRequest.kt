/*
 * Suspending block that requests focus for the search field only while search is visible, and does
 * nothing when it is hidden.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class SearchFocusRequest(
    private val searchFocus: FocusRequester,
    private val searchVisible: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (searchVisible.value) {
            searchFocus.requestFocus()
        }
    }
}
