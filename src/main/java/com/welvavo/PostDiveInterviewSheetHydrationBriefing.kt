/*
 * Returns whatever briefing day the storage reports as active, or null.
 */
package com.welvavo

internal suspend fun hydrationBriefing(briefingStorage: BriefingStorage): BriefingDay? = briefingStorage.getActive()
