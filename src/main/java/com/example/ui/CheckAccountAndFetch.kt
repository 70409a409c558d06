/*
 * Runs the server status check first, then reads two account flags and decides whether home data
 * is fetched.
 */
package com.example.ui

internal suspend fun kotlinx.coroutines.CoroutineScope.checkAccountAndFetch(
    context: android.content.Context,
    playerViewModel: PlayerViewModel,
    homeViewModel: com.example.ui.home.HomeViewModel
) {
    com.example.utils.AccountBlockManager.checkStatusOnServer(context, playerViewModel)
    val isBlocked = com.example.utils.AccountBlockManager.isAccountBlocked.value
    val isExpired = com.example.utils.AccountBlockManager.isPlanExpired.value
    // Either flag being true skips the fetch entirely.
    if (!isBlocked && !isExpired) {
        homeViewModel.fetchData(force = false)
    }
}
