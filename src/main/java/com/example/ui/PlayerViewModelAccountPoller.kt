package com.example.ui

import android.content.Context
import com.example.utils.AccountBlockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Periodic 10-minute account status poller.
 *
 * Use: call [poll] inside a launched coroutine.
 */
internal class PlayerViewModelAccountPoller(
    private val context: Context,
    private val model: PlayerViewModel
) {
    /**
     * Starts a suspending loop that:
     *   • Sleeps for [INTERVAL_MS] (10 minutes)
     *   • Calls [AccountBlockManager.checkStatusOnServer]
     *
     * The loop ends once [scope] is no longer active.
     */
    suspend fun poll(scope: CoroutineScope) {
        while (scope.isActive) {
            // The delay comes first, so the first check runs ten minutes after poll starts.
            // Cancellation interrupts the delay and ends the loop.
            delay(INTERVAL_MS)
            AccountBlockManager.checkStatusOnServer(context, model)
        }
    }

    companion object {
        /** How long to wait between periodic status checks. */
        private const val INTERVAL_MS = 600_000L       // 10 minutes
    }
}
