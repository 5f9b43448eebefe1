package com.welvavo

/** Ordina le immersioni dalla più recente alla meno recente. */
internal class InvalidDivesByDatetimeDesc : Comparator<DiveLog> {
    /**
     * Swapping arguments gives descending order, so null datetimes sort last.
     */
    override fun compare(a: DiveLog, b: DiveLog): Int = compareValues(b.datetime, a.datetime)
}
