/*
 * Closed set of two singleton states, NoApiKey and Ready, suited to exhaustive when checks.
 */
package com.welvavo

sealed class ModelStatus {
    object NoApiKey : ModelStatus()
    object Ready : ModelStatus()
}
