/*
 * Orders songs by artist name, ignoring case by comparing invariant-locale lowercase strings.
 */
package com.example.ui.home

import com.example.models.Song

class SongArtistComparator : Comparator<Song> {
    override fun compare(a: Song, b: Song): Int = compareValues(a.artist.lowercase(), b.artist.lowercase())
}
