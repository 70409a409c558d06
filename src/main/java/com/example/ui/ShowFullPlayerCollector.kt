/*
 * Collects a stream of Unit signals and sets the full player flag to true on each one.
 */
package com.example.ui

internal class showFullPlayerCollector<T>(
    private val showFullPlayer: androidx.compose.runtime.MutableState<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        setShowFullPlayer(showFullPlayer, true)
    }
}
