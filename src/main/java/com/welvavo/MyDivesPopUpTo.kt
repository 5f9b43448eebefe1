/*
 * Marks the dive list's pop-up-to step so that the popped screens' state is saved.
 */
package com.welvavo

import androidx.navigation.PopUpToBuilder

internal class MyDivesPopUpTo : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.saveState = true
    }
}
