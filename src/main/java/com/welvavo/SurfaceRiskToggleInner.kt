/*
 * Flips the shared expanded flag each time it is invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SurfaceRiskToggleInner(
  private val expanded: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    expanded.value = expanded.value.not()
  }
}
