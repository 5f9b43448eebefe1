/*
 * Flattens a dive site from any source into one list row, whose derived flags decide which edit,
 * share and delete actions the row offers.
 */
package com.welvavo

data class DiveSiteListItem(
    val id: String,
    val source: DiveSiteSource,
    val name: String,
    val locationLabel: String,
    val latitude: Double,
    val longitude: Double,
    val mostRecentAt: String?,
    val diveCount: Int,
    val jumpDiveId: String?,
    val briefingDiveId: String?,
    val groupCount50m: Int,
    val isPersisted: Boolean = false,
    val isShared: Boolean = false,
    val sharedAt: String? = null,
) {
    val canEdit: Boolean
        get() = source == DiveSiteSource.RECORDED || source == DiveSiteSource.WISHLIST

    val canShare: Boolean
        get() = when (source) {
            // A recorded site can be shared only once persisted and not yet shared, while wishlist
            // sites never can.
            DiveSiteSource.RECORDED -> isPersisted && !isShared
            DiveSiteSource.DIVED -> !isShared
            DiveSiteSource.WISHLIST -> false
        }

    val canDelete: Boolean
        get() = source == DiveSiteSource.RECORDED || source == DiveSiteSource.WISHLIST
}
