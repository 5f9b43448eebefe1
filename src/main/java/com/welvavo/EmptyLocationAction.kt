package com.welvavo

// Click handler for the loading placeholder item; it does nothing.
private val emptyLocationAction = {}
