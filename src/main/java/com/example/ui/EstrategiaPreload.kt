package com.example.ui

import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl

class EstrategiaPreload(private var currentPlayingIndex: Int = 0) : TargetPreloadStatusControl<Int> {
    
    override fun getTargetPreloadStatus(rankingData: Int): TargetPreloadStatusControl.PreloadStatus? {
        // Positive means ahead of the playing item. Example: playing 4, item 6 gives 2, so stage 2
        // for 10,000 ms.
        val distancia = rankingData - currentPlayingIndex
        
        return when {
            // Next item: stage 2 for 20 seconds
            distancia == 1 -> {
                DefaultPreloadManager.Status(2, 20000L)
            }
            
            // Item after next: stage 2 for 10 seconds
            distancia == 2 -> {
                DefaultPreloadManager.Status(2, 10000L)
            }
            
            // Previous item: stage 2 for 10 seconds
            distancia == -1 -> {
                DefaultPreloadManager.Status(2, 10000L)
            }
            
            // Items 3 to 5 away in either direction: stage 1 only
            Math.abs(distancia) in 3..5 -> {
                DefaultPreloadManager.Status(1)
            }
            
            else -> null
        }
    }

    /**
     * Updates the current playing reference point of the sliding window.
     */
    fun atualizarIndice(novoIndice: Int) {
        // Only moves the reference point; new targets apply when statuses are next queried.
        this.currentPlayingIndex = novoIndice
    }
}
