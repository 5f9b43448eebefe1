/*
 * Applied to a day, returns a copy where every dive at the given site id takes that site's name,
 * and other dives are kept unchanged.
 */
package com.welvavo

internal class RenameWishlistSiteDay(
    private val siteId: String,
    private val site: DiveSite,
) : (BriefingDay) -> BriefingDay {

    override fun invoke(
        day: BriefingDay,
    ): BriefingDay {

        return day.copy(
            dives = day.dives.map { diveItem ->

                if (diveItem.siteId == siteId) {
                    diveItem.copy(
                        siteName = site.name,
                    )
                } else {
                    diveItem
                }

            },
        )
    }
}
