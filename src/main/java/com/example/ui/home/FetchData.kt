package com.example.ui.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchData(force: Boolean, model: HomeViewModel) {
    // dispatch em Dispatchers.IO pra liberar o Main thread
    // durante as chamadas HTTP dentro de runFetchData.
    withContext(Dispatchers.IO) {
        // The caller stays suspended until runFetchData returns.
        runFetchData(force, model)
    }
}
