/*
 * Text-change callback that copies each new value, unfiltered, into the shared comment state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class CommentChangeHandler(
    private val comment: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        comment.value = it
    }
}
