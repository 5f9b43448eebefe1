/*
 * Carries one buddy record plus sync metadata, where only id, updatedAt, syncVersion and name have
 * no default and must be supplied.
 */
package com.welvavo

data class BuddyDto(
    val id: String,

    val externalId: String? = null,

    val createdAt: String = "",

    val updatedAt: String,

    val deletedAt: String? = null,

    val syncVersion: Long,

    val isDeleted: Boolean = false,

    val name: String,

    val address: String? = null,

    val email: String? = null,

    val phone: String? = null
)
