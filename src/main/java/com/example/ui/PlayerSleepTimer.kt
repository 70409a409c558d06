package com.example.ui

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun PlayerViewModel.setSleepTimer(totalSeconds: Long) {
    viewModelScope.launch {
        for (elapsed in totalSeconds downTo 1) {
            delay(1000)
            // Publishes the remaining time after each one-second delay: 3 yields 2, 1, 0.
            _sleepTimerRemainingSeconds.value = elapsed - 1
        }
        // Timer elapsed — pause playback
        _player?.pause()
        _sleepTimerRemainingSeconds.value = null
    }
}
