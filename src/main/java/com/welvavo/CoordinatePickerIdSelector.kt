/*
 * Maps a planned-dive picker item to its id, typed as Any.
 */
package com.welvavo

import com.welvavo.CoordinatePickerModal.PlannedDivePickerItem

internal object CoordinatePickerIdSelector : (PlannedDivePickerItem) -> Any {
    override fun invoke(it: PlannedDivePickerItem): Any = it.id
}
