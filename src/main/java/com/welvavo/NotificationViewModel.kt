/*
 * Builds the bell notification list and the highest service severity, and exposes both as
 * read-only state flows. Each refresh reads storage on the IO dispatcher and turns every equipment
 * item whose computed status is not OK into a service notification carrying a maintenance
 * checklist. Stored reminders, newest first, are placed ahead of those, and both flows are then
 * set on the main dispatcher. Construction starts the first refresh, and the dismiss and clear
 * calls change bell storage before launching a refresh, so the list is rebuilt from storage each
 * time.
 */
package com.welvavo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NotificationViewModel(application: Application) : AndroidViewModel(application) {
    private val equipmentStorage = EquipmentStorage(application)
    private val bellNotificationStorage = BellNotificationStorage(application)

    private val _notifications = MutableStateFlow<List<Notification>>(emptyList())
    val notifications: StateFlow<List<Notification>> = _notifications.asStateFlow()

    /**
     * Derived from equipment status only; stored reminders never change it.
     */
    private val _highestSeverity = MutableStateFlow(ServiceStatus.OK)
    val highestSeverity: StateFlow<ServiceStatus> = _highestSeverity.asStateFlow()

    init {
        refreshNotifications()
    }

    /**
     * Re-reads all equipment from storage, computes service health for each item,
     * and builds the unified notification list.
     */
    fun refreshNotifications() {
        // Each call launches its own coroutine, so overlapping refreshes are not merged; whichever
        // finishes last sets the flows.
        viewModelScope.launch(Dispatchers.IO) {
            val allEquipment = equipmentStorage.getAll()
            val newNotifications = mutableListOf<Notification>()
            // Starting at OK means no equipment, or only OK items, publishes OK.
            var currentMaxSeverity = ServiceStatus.OK

            // 1. Equipment Service Notifications (System Generated - NOT clearable)
            for (equipment in allEquipment) {
                val status = equipment.computeServiceStatus()
                if (status == ServiceStatus.OK) continue

                // ALERT outranks WARNING, so statuses WARNING, ALERT, WARNING end at ALERT; any
                // other non-OK status leaves the maximum unchanged.
                when (status) {
                    ServiceStatus.ALERT -> currentMaxSeverity = ServiceStatus.ALERT
                    ServiceStatus.WARNING -> if (currentMaxSeverity != ServiceStatus.ALERT) currentMaxSeverity = ServiceStatus.WARNING
                    else -> {}
                }

                // Blank parts are dropped before joining: brand "Ab" with a blank model gives
                // "Ab", and both blank falls back to "Unidentified " plus the type.
                val name = listOf(equipment.brand, equipment.model)
                    .filter { it.isNotBlank() }
                    .joinToString(" ")
                    .ifBlank { "Unidentified ${equipment.type}" }

                // Every non-OK status other than ALERT gets the warning prefix.
                val titlePrefix = if (status == ServiceStatus.ALERT) "Service Alert" else "Service Warning"
                val checklist = buildString {
                    append("Maintenance Checklist for $name:\n")
                    append("• Check O-rings and seals\n")
                    append("• Inspect for corrosion or crystalline deposits\n")
                    append("• Verify battery status if applicable\n")
                    append("• Perform a functional pressure test\n")
                    append("• Consult professional service if required.")
                }

                // The id joins the equipment id and status name, so one item gets a different id
                // when it moves between WARNING and ALERT.
                newNotifications += Notification(
                    id = "eq_${equipment.id}_${status.name}",
                    title = "$titlePrefix: $name",
                    message = "Maintenance required for your $name (${equipment.type}).",
                    extendedText = checklist,
                    kind = NotificationKind.EQUIPMENT_SERVICE,
                    severity = status,
                    equipmentId = equipment.id
                )
            }

            // 2. Bell Notifications (Stored - Timestamped - CLEARABLE)
            val storedNotifications = bellNotificationStorage.getAll()
                .filter { it.kind == NotificationKind.REMINDER } // Only show reminders here
                .sortedByDescending { it.timestamp }

            // Reminders come first; service notifications follow in the order storage returned the
            // equipment.
            val finalNotifications = storedNotifications + newNotifications

            // Publishing switches to the main dispatcher; the list is set before the severity.
            withContext(Dispatchers.Main) {
                _notifications.value = finalNotifications
                _highestSeverity.value = currentMaxSeverity
            }
        }
    }

    /**
     * Dismiss a specific notification from the bell's clearable list.
     */
    fun dismissBellNotification(id: String) {
        // Storage is changed first, then a refresh is launched to rebuild the list from it.
        bellNotificationStorage.dismiss(id)
        refreshNotifications()
    }

    /**
     * Clears only stored (clearable) notifications.
     * Health alerts remain as they are derived from the stored equipment.
     */
    fun clearAllClearable() {
        bellNotificationStorage.clearAll()
        refreshNotifications()
    }
}
