package com.example.ui

/** The sleep timer in seconds: the member's timer, so cancelSleepTimer stops it too. */
fun PlayerViewModel.setSleepTimer(totalSeconds: Long) = startSleepTimer(totalSeconds)
