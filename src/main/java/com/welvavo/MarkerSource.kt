/*
 * Categories for where a marker came from, stored in MarkerInfo.source.
 */
package com.welvavo

enum class MarkerSource {
    DIVED,
    RECORDED,
    WISHLIST,
    DISCOVERY,
    BASE
}
