/*
 * Declares the five site filter constants; ALL comes first, so its ordinal is zero.
 */
package com.welvavo

enum class DiveMapSiteFilter { ALL, DIVED, RECORDED, WISHLIST, DISCOVERY }
