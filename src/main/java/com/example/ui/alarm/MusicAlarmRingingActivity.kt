/*
 * Shows the full-screen alarm over the lock screen, using the extras MusicAlarmReceiver attaches.
 * It turns the screen on, requests keyguard dismissal and keeps the display on, then hands the
 * extras to MusicAlarmRingingScreen with three callbacks. Dismiss and snooze both stop
 * MusicAlarmSoundPlayer and cancel the receiver's notification before finishing, and snooze also
 * asks MusicAlarmManager to reschedule. Opening the app dismisses first and then launches
 * MainActivity.
 */
package com.example.ui.alarm

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.MainActivity

class MusicAlarmRingingActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Configurações cruciais de Tela Cheia e Lockscreen
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        // This only requests dismissal. On a secure lock the user still has to unlock, while
        // setShowWhenLocked already lets the screen show above the lock.
        keyguardManager?.requestDismissKeyguard(this, null)

        // Mantém a tela ligada enquanto o alarme toca
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // These keys repeat the values of MusicAlarmReceiver's EXTRA_ constants. The label falls
        // back to the same default text the receiver uses, while title, artist and cover stay null
        // when absent. The audio extra is not read here.
        val extraAlarmId = intent.getStringExtra("extra_alarm_id") ?: ""
        val extraAlarmLabel = intent.getStringExtra("extra_alarm_label") ?: "Despertador Musical"
        val extraAlarmTime = intent.getStringExtra("extra_alarm_time") ?: ""
        val extraSongTitle = intent.getStringExtra("extra_song_title")
        val extraSongArtist = intent.getStringExtra("extra_song_artist")
        val extraSongCover = intent.getStringExtra("extra_song_cover")

        setContent {
            MusicAlarmRingingScreen(
                alarmId = extraAlarmId,
                alarmLabel = extraAlarmLabel,
                alarmTime = extraAlarmTime,
                songTitle = extraSongTitle,
                songArtist = extraSongArtist,
                songCoverUrl = extraSongCover,
                onDismiss = {
                    dismissAlarm()
                },
                onSnooze = {
                    snoozeAlarm(extraAlarmId)
                },
                onOpenApp = {
                    // Encerra o alarme e abre a MainActivity mostrando o player
                    dismissAlarm()
                    val intent = Intent(this, MainActivity::class.java).apply {
                        // CLEAR_TOP brings an existing MainActivity forward instead of adding
                        // another copy above it.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra("show_player", true)
                    }
                    startActivity(intent)
                }
            )
        }
    }

    /**
     * Dismissing here does the same steps as the receiver's dismiss branch, but without the toast,
     * and it also closes the screen.
     */
    private fun dismissAlarm() {
        // Interrompe o som de alarme
        MusicAlarmSoundPlayer.stopRinging(this)
        
        // Remove a notificação ativa
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(MusicAlarmReceiver.NOTIFICATION_ID)
        
        // Fecha a tela cheia
        finish()
    }

    /**
     * This repeats the receiver's snooze branch, including the 5-minute default for an unknown id.
     * An empty id from a missing extra is passed on unchanged.
     */
    private fun snoozeAlarm(alarmId: String) {
        MusicAlarmSoundPlayer.stopRinging(this)
        
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(MusicAlarmReceiver.NOTIFICATION_ID)
        
        val alarmManagerInstance = MusicAlarmManager.getInstance(this)
        val alarm = alarmManagerInstance.getAlarmById(alarmId)
        val snoozeMin = alarm?.snoozeMinutes ?: 5
        
        // Agenda a soneca
        alarmManagerInstance.snoozeAlarm(alarmId, snoozeMin)
        
        // Fecha a tela cheia
        finish()
    }
    
    /**
     * After dismissAlarm or snoozeAlarm, finish leads here too, so stopRinging is called a second
     * time. This call also covers leaving the screen by back navigation.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Garante que, se a activity for destruída, o som pare
        MusicAlarmSoundPlayer.stopRinging(this)
    }
}
