/*
 * Enumerates the two states a briefing dive can take.
 */
package com.welvavo

enum class BriefingDiveStatus {
    PLANNED,
    LINKED
}
