/*
 * Wraps the notification view model's refresh as a plain callback.
 */
package com.welvavo

internal class RefreshNotifications(val notificationViewModel: NotificationViewModel) : () -> Unit {
    override fun invoke() {
        notificationViewModel.refreshNotifications()
    }
}
