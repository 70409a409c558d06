/*
 * Orders map entries by list size, largest first, by swapping the compared operands.
 */
package com.example.ui.home

class ListSizeDescendingComparator : Comparator<Map.Entry<String, List<Any>>> {
    override fun compare(a: Map.Entry<String, List<Any>>, b: Map.Entry<String, List<Any>>): Int {
        return b.value.size.compareTo(a.value.size)
    }
}
