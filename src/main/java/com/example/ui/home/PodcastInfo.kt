/*
 * Holds one podcast's title, description, duration and cover as plain strings.
 */
package com.example.ui.home

data class PodcastInfo(val title: String, val desc: String, val duration: String, val cover: String)
