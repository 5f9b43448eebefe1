/*
 * Names three profile shapes; ordinals follow declaration order, so SQUARE is 0.
 */
package com.welvavo

enum class ProfileShape {
    SQUARE,
    MULTILEVEL,
    BOUNCE,
}
