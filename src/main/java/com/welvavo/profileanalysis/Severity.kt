package com.welvavo.profileanalysis

/** Severity of a dive finding. */
enum class Severity { INFO, LOW, MEDIUM, HIGH, CRITICAL }
