/*
 * Returns an access token, and refreshToken may be null, so callers cannot count on a replacement.
 */
package com.welvavo

data class RefreshResponse(
    val accessToken: String,
    val refreshToken: String? = null,
)
