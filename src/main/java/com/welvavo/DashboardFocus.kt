/*
 * Lists the two dashboard focus targets: the next dive and today's hydration.
 */
package com.welvavo

enum class DashboardFocus {
    NEXT_DIVE,
    HYDRATION_TODAY
}
