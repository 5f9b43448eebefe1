/*
 * Holds the id and externalId columns that getActiveIdPairs selects.
 */
package com.welvavo.db

data class DiveIdPair(
    val id:         String,
    val externalId: String?
)
