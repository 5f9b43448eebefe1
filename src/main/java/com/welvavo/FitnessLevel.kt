/*
 * Declares three fitness levels; ordinals follow declaration order, SEDENTARY first.
 */
package com.welvavo

enum class FitnessLevel { SEDENTARY, ACTIVE, ATHLETE }
