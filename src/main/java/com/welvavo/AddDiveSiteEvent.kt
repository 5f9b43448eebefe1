/*
 * Events from the add-dive-site flow; Created is its only case.
 */
package com.welvavo

sealed class AddDiveSiteEvent {
    data object Created : AddDiveSiteEvent()
}
