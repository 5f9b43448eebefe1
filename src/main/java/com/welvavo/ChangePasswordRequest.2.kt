/*
 * Suspends while UserSession.changePassword runs with the user's id and both password texts,
 * returning its AuthResult.
 */
package com.welvavo

internal suspend fun changePasswordRequest(
    user: User,
    current: androidx.compose.runtime.MutableState<String>,
    newPass: androidx.compose.runtime.MutableState<String>,
): AuthResult = UserSession.changePassword(user.id, currentPasswordText(current), newPasswordText(newPass))
