/*
 * Push outcome split into accepted strings, accepted records and rejected records; each list
 * defaults to empty.
 */
package com.welvavo

data class EntityPushResult(
    val accepted: List<String> = emptyList(),
    val acceptedRecords: List<AcceptedRecord> = emptyList(),
    val rejected: List<RejectedRecord> = emptyList(),
)
