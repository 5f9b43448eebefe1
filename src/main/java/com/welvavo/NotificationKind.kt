/*
 * Separates service notifications built from equipment status from stored reminder notifications.
 */
package com.welvavo

enum class NotificationKind {
    EQUIPMENT_SERVICE,
    REMINDER
}
