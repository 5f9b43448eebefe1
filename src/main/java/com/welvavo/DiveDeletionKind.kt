/*
 * Declares an enum whose two constants label a dive deletion as INVALID or DELETED.
 */
package com.welvavo

enum class DiveDeletionKind { INVALID, DELETED }
