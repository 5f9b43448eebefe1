/*
 * Four severity levels; the declared order puts DEBUG last, after ERROR.
 */
package com.welvavo

internal enum class DcLogLevel {
    INFO,
    WARN,
    ERROR,
    DEBUG
}
