package com.welvavo.profileanalysis

/**
 * Proxy buoyancy stability grade based on bottom-phase depth standard deviation.
 * This is not a physics-based buoyancy model — it is a behavioral proxy.
 */
enum class BuoyancyGrade {
    /** Std dev ≤ 0.5 m during bottom phase */
    GOOD,
    /** Std dev ≤ 1.0 m */
    OK,
    /** Std dev ≤ 1.5 m */
    UNSTABLE,
    /** Std dev > 1.5 m */
    POOR,
}
