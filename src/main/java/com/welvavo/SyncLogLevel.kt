/*
 * Severity levels for sync log entries, declared from DEBUG to ERROR.
 */
package com.welvavo

enum class SyncLogLevel { DEBUG, INFO, WARN, ERROR }
