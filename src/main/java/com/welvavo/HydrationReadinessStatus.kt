/*
 * Lists four hydration readiness states, with UNKNOWN as its own value.
 */
package com.welvavo

enum class HydrationReadinessStatus {
    READY,
    BORDERLINE,
    NOT_READY,
    UNKNOWN
}
