package com.welvavo

/** Callback that ignores the string it receives. */
internal val NoOpStringCallback: (String) -> Unit = { }
