/*
 * Singleton popUpTo option that saves the state of popped destinations.
 */
package com.welvavo

import androidx.navigation.PopUpToBuilder

object SaveStateOnPopUp : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.saveState = true
    }
}
