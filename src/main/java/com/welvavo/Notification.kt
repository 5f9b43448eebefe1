/*
 * Immutable notification record; severity defaults to OK, timestamp to construction time in epoch
 * milliseconds, and the other optional fields to null.
 */
package com.welvavo

data class Notification(
    val id: String,
    val title: String,
    val message: String,
    val extendedText: String? = null,
    val kind: NotificationKind,
    val severity: ServiceStatus = ServiceStatus.OK,
    val dashboardFocus: DashboardFocus? = null,
    val equipmentId: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
)
