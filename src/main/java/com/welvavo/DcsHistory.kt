/*
 * Two-valued yes/no setting; ordinal is 0 for NO, 1 for YES.
 */
package com.welvavo

enum class DcsHistory {
    NO,
    YES
}
