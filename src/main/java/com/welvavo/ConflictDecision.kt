/*
 * The three choices for a conflicting record: update it, add it as new, or skip it.
 */
package com.welvavo

enum class ConflictDecision { UPDATE, NEW, SKIP }
