/*
 * Wraps an index-and-line key function as a key lookup by index alone.
 */
package com.example.ui.lyrics

internal class IndexedItemKey(
    private val key: (Int, LyricLine) -> Any,
    private val items: List<LyricLine>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
