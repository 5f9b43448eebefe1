/*
 * Callback that takes a list of dive logs and does nothing with it.
 */
package com.welvavo

private object MyDivesNoOpDiveListHandler : (List<DiveLog>) -> Unit {
    override fun invoke(it: List<DiveLog>) {
        // Intentionally does nothing.
    }
}
