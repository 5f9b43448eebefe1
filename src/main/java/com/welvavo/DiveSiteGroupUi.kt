/*
 * Groups dive site list items under one titled, identified section.
 */
package com.welvavo

internal data class DiveSiteGroupUi(
    val id: String,
    val title: String,
    val items: List<DiveSiteListItem>
)
