package com.welvavo.profileanalysis

/** Confidence level for a finding. */
enum class Confidence {
    /**
     * Every finding built by the analyzers shown here uses HIGH.
     */
    HIGH,
    MEDIUM,
    LOW
}
