/*
 * States of a model-list load: Idle and Loading carry nothing, Success holds the models, and Error
 * holds a message.
 */
package com.welvavo

sealed class ModelsFetchState {
    object Idle : ModelsFetchState()
    object Loading : ModelsFetchState()
    data class Success(val models: List<GeminiModel>) : ModelsFetchState()
    data class Error(val message: String) : ModelsFetchState()
}
