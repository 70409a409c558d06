/*
 * Lists the four music choices an alarm's musicSource field may hold.
 */
package com.example.models

enum class MusicAlarmSource {
    FAVORITES, SPECIFIC_SONG, PLAYLIST, RANDOM_LIBRARY
}
