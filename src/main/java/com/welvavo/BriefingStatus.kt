/*
 * Lists the two lifecycle states a briefing can hold: active or archived.
 */
package com.welvavo

enum class BriefingStatus {
    ACTIVE,
    ARCHIVED
}
