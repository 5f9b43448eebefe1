/*
 * Wraps a fixed progress value as a lambda that returns it unchanged.
 */
package com.welvavo

internal class SurfaceIntervalProgress(
  private val progress: Float
) : () -> Float {
  override fun invoke(): Float = progress
}
