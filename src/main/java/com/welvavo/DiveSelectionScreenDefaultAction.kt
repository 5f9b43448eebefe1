/*
 * A no-op callback object, usable wherever an action parameter needs a value.
 */
package com.welvavo

private object DiveSelectionScreenDefaultAction : () -> Unit { override fun invoke() {} }
