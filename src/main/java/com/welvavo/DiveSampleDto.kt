/*
 * Same shape as DiveSample, but callers must supply time and depth.
 */
package com.welvavo

data class DiveSampleDto(
    val time: Int,
    val depth: Double,
    val temperature: Double? = null,
    val pressure: Double? = null,
    val ceilingDepth: Double? = null
)
