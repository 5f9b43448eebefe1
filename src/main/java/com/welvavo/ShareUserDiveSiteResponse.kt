package com.welvavo

/**
 * @property personalSite The user's own dive site.
 * @property communitySiteId The id of the community site it was shared as.
 */
data class ShareUserDiveSiteResponse(
    val personalSite: UserDiveSiteDto,
    val communitySiteId: String
)
