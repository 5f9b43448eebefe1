package com.welvavo

/** Per-row decision callback; calls the shared `onDecide(i, …)` unless busy. */
internal class ConflictDecisionCallback(
    private val busy: Boolean,
    private val onDecide: (Int, ConflictDecision) -> Unit,
    private val i: Int,
) : (ConflictDecision) -> Unit {
    /**
     * busy is fixed at construction, so taps made while it was true are dropped.
     */
    override fun invoke(d: ConflictDecision) { if (!busy) onDecide(i, d) }
}
