/*
 * Wraps a card-generator callback with a fixed line index as a no-argument action.
 */
package com.example.ui.lyrics

internal class OpenCardGeneratorAction(
    private val onOpenCardGenerator: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onOpenCardGenerator(index)
    }
}
