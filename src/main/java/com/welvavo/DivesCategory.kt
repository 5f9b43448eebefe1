/*
 * Three categories for grouping dives: dived, planned and wishlist.
 */
package com.welvavo

enum class DivesCategory { DIVED, PLANNED, WISHLIST }
