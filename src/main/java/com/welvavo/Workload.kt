/*
 * Three workload levels, declared in order from light to heavy.
 */
package com.welvavo

enum class Workload { LIGHT, MODERATE, HEAVY }
