/*
 * Shows crash text full-screen in small red type that scrolls vertically, so long stack traces
 * stay readable.
 */
package com.example.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CrashViewer(crashText: String) {
    // Scroll comes before padding in the chain, so the 16 dp inset sits inside the scrolling
    // content and moves with it.
    Text(
        text = crashText,
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        color = Color.Red,
        fontSize = 12.sp
    )
}
