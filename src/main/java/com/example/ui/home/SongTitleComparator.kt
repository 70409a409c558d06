/*
 * Orders songs by title ignoring case, so titles differing only in case tie.
 */
package com.example.ui.home

import com.example.models.Song

class SongTitleComparator : Comparator<Song> {
    override fun compare(a: Song, b: Song): Int = compareValues(a.title.lowercase(), b.title.lowercase())
}
