package com.welvavo

// Click handler for the loading placeholder item; it does nothing.
internal val emptyLocationAction = {}
