/*
 * Carries the current and new password together as one change-password request.
 */
package com.welvavo

data class ChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String
)
