/*
 * Holds one dive sample; every property has a default, and three may be null.
 */
package com.welvavo

data class DiveSample(
    val time: Int = 0,
    val depth: Double = 0.0,
    val temperature: Double? = null,
    val pressure: Double? = null,
    val ceilingDepth: Double? = null
)
