package com.example.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The app's root: the splash, then the signed-in or sign-in stage; back on the first stage asks
 * before closing the app.
 */
@Composable
fun MusicApp(showPlayerRequest: MutableState<Boolean> = remember { mutableStateOf(false) }) {
    val context = LocalContext.current
    val playerViewModel: PlayerViewModel = viewModel()
    LaunchedEffect(Unit) { playerViewModel.initializePlayer(context) }

    var showSplash by remember { mutableStateOf(true) }
    var showExitDialog by remember { mutableStateOf(false) }

    if (showSplash) {
        SplashScreen(onTimeout = { showSplash = false })
        return
    }

    BackHandler { showExitDialog = true }
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0C0B14)))

    if (showExitDialog) {
        AlertDialog(
            onDismissRequest = { showExitDialog = false },
            icon = ComposableSingletonsMusicAppKt.lambda274947602,
            title = ComposableSingletonsMusicAppKt.lambdaNeg1382160655,
            text = ComposableSingletonsMusicAppKt.lambda1255698384,
            containerColor = Color(0xFF1E1B2E),
            confirmButton = {
                Button(
                    onClick = { (context as? Activity)?.finish() },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444)),
                    content = ComposableSingletonsMusicAppKt.lambda1583081861
                )
            },
            dismissButton = {
                TextButton(onClick = { showExitDialog = false }, content = ComposableSingletonsMusicAppKt.lambdaNeg1083316735)
            }
        )
    }
}
