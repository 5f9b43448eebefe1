/*
 * Three comfort levels, declared from warmest to coldest.
 */
package com.welvavo

enum class ThermalComfort { WARM, CHILLED, COLD }
