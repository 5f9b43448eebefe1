/*
 * Origin of a listed site; list item permissions branch on it.
 */
package com.welvavo

enum class DiveSiteSource {
    DIVED,
    RECORDED,
    WISHLIST,
}
