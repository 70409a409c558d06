package com.example.ui.alarm

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * The ringing alarm over the lock screen: label, time, the song and its cover, and the three ways
 * out (dismiss, snooze, open the app on the player).
 */
@Composable
fun MusicAlarmRingingScreen(
    alarmId: String,
    alarmLabel: String,
    alarmTime: String,
    songTitle: String?,
    songArtist: String?,
    songCoverUrl: String?,
    onDismiss: () -> Unit,
    onSnooze: () -> Unit,
    onOpenApp: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF172554), Color(0xFF0C0B14))))
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Text("⏰ $alarmLabel", color = Color(0xFF60A5FA), fontSize = 20.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        Text(alarmTime, color = Color.White, fontSize = 72.sp, fontWeight = FontWeight.Bold)
        if (!songCoverUrl.isNullOrBlank()) {
            AsyncImage(
                model = songCoverUrl,
                contentDescription = "Capa",
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(200.dp).clip(RoundedCornerShape(16.dp))
            )
        }
        Text(songTitle ?: "Toque de alarme", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        songArtist?.let { Text(it, color = Color(0xFF94A3B8), fontSize = 16.sp) }
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onDismiss,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444)),
            modifier = Modifier.fillMaxWidth().height(56.dp)
        ) { Text("Desligar", fontSize = 18.sp, fontWeight = FontWeight.Bold) }
        OutlinedButton(onClick = onSnooze, modifier = Modifier.fillMaxWidth().height(56.dp)) {
            Text("Soneca", fontSize = 18.sp, color = Color.White)
        }
        TextButton(onClick = onOpenApp) { Text("Abrir o app", color = Color(0xFF60A5FA)) }
    }
}
