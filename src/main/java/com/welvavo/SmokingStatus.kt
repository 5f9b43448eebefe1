/*
 * Declares a two-constant enum where declaration order gives NO ordinal 0 and YES ordinal 1.
 */
package com.welvavo

enum class SmokingStatus {
    NO,
    YES;

}
