package com.welvavo

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Removes the lifecycle observer when the effect leaves the composition. */
class ObserverDisposable(val lifecycleOwner: LifecycleOwner, val observer: LifecycleEventObserver) :
    DisposableEffectResult {
    /**
     * Without this removal the lifecycle keeps the observer alive after the composable leaves.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
