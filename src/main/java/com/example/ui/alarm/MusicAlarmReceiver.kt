/*
 * Takes the three alarm broadcasts (trigger, dismiss and snooze) and carries a music alarm from
 * firing to being silenced. On trigger it looks up the alarm, or builds a default 07:00 one, and
 * holds a timed partial wake lock. It then tells MusicAlarmManager the alarm fired and starts
 * MusicAlarmSoundPlayer. Finally it posts a full-screen notification and also starts
 * MusicAlarmRingingActivity directly, giving both the ringing alarm's details as extras. The
 * notification's snooze and dismiss buttons send broadcasts back to this same receiver. Those
 * branches stop the sound and cancel the notification by its fixed id, and snooze also asks the
 * manager to reschedule.
 */
package com.example.ui.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.example.models.MusicAlarm

class MusicAlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "MusicAlarmReceiver"
        
        /**
         * These action strings pick the branch in onReceive, and any other action falls through
         * and is ignored. The dismiss and snooze actions are also set on the notification's button
         * intents, so those buttons come back here.
         */
        const val ACTION_TRIGGER_ALARM = "com.example.ui.alarm.ACTION_TRIGGER_ALARM"
        const val ACTION_DISMISS_ALARM = "com.example.ui.alarm.ACTION_DISMISS_ALARM"
        const val ACTION_SNOOZE_ALARM = "com.example.ui.alarm.ACTION_SNOOZE_ALARM"
        
        /**
         * Every alarm notification uses the single slot NOTIFICATION_ID. A second alarm therefore
         * replaces the first, and one cancel clears whichever is showing.
         */
        const val CHANNEL_ID = "music_alarm_channel"
        const val NOTIFICATION_ID = 9988
        
        /**
         * These extra keys go on the intents built here. MusicAlarmRingingActivity reads them back
         * as literal strings with the same values, so renaming one here without changing it there
         * leaves the screen without that value.
         */
        const val EXTRA_ALARM_ID = "extra_alarm_id"
        const val EXTRA_ALARM_LABEL = "extra_alarm_label"
        const val EXTRA_ALARM_TIME = "extra_alarm_time"
        const val EXTRA_SONG_TITLE = "extra_song_title"
        const val EXTRA_SONG_ARTIST = "extra_song_artist"
        const val EXTRA_SONG_COVER = "extra_song_cover"
        const val EXTRA_SONG_AUDIO = "extra_song_audio"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without an action returns at once. A missing alarm id becomes an empty
        // string, which is passed unchanged to getAlarmById and the manager calls.
        val action = intent.action ?: return
        val alarmId = intent.getStringExtra(EXTRA_ALARM_ID) ?: ""

        val alarmManager = MusicAlarmManager.getInstance(context)
        
        Log.d(TAG, "MusicAlarmReceiver received action: $action, alarmId: $alarmId")

        when (action) {
            ACTION_TRIGGER_ALARM -> {
                // If the manager does not know the id, a default alarm for 07:00 is built, so the
                // sound, notification and screen still have data to show.
                val alarm = alarmManager.getAlarmById(alarmId) ?: MusicAlarm(
                    id = alarmId,
                    label = "Despertador Musical",
                    hour = 7,
                    minute = 0
                )

                // 1. Adquirir WakeLock para manter o celular acordado
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                // If PowerManager is unavailable the lock is skipped and every later step still
                // runs. Nothing here releases the lock; the timed acquire lets it expire after 3 ×
                // 60,000 = 180,000 ms.
                val wakeLock = powerManager?.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "UpMusic:AlarmWakeLock"
                )
                // Mantém ativo por 3 minutos
                wakeLock?.acquire(3 * 60_000L)

                // 2. Informar ao gerenciador que o alarme disparou
                alarmManager.onAlarmTriggered(alarmId)

                // 3. Disparar MusicAlarmSoundPlayer
                MusicAlarmSoundPlayer.startRinging(context, alarm)
                // The alarm as it rings names the song its source picked
                val ringing = MusicAlarmSoundPlayer.getActiveRingingAlarm() ?: alarm

                // 4. Postar Notificação de Tela Cheia (Full-screen Intent)
                showAlarmNotification(context, ringing)

                // 5. Tentar lançar a MusicAlarmRingingActivity diretamente
                launchRingingActivity(context, ringing)
            }
            // Dismiss makes no MusicAlarmManager call. It only stops the sound and removes the
            // notification.
            ACTION_DISMISS_ALARM -> {
                // Parar som de alarme
                MusicAlarmSoundPlayer.stopRinging(context)
                // Cancelar notificação visual
                cancelNotification(context)
                
                Toast.makeText(context, "Alarme desligado. Bom dia! ☀️", Toast.LENGTH_SHORT).show()
            }
            ACTION_SNOOZE_ALARM -> {
                // The snooze length comes from the stored alarm, or is 5 minutes if the id is
                // unknown. Sound and notification are cleared before the manager reschedules.
                val alarm = alarmManager.getAlarmById(alarmId)
                val snoozeMinutes = alarm?.snoozeMinutes ?: 5

                // Parar som de alarme
                MusicAlarmSoundPlayer.stopRinging(context)
                // Cancelar notificação visual
                cancelNotification(context)
                
                // Ativar Soneca
                alarmManager.snoozeAlarm(alarmId, snoozeMinutes)
                
                Toast.makeText(context, "Soneca ativada por $snoozeMinutes minutos ⏰", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Posta a Notificação Full-Screen no canal do aplicativo.
     */
    private fun showAlarmNotification(context: Context, alarm: MusicAlarm) {
        // The channel must exist before notify posts to it, which is why createNotificationChannel
        // runs first on every call.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Garantir que o Canal existe
        createNotificationChannel(notificationManager)

        // Criar PendingIntent para lançar MusicAlarmRingingActivity
        val fullScreenIntent = Intent(context, MusicAlarmRingingActivity::class.java).apply {
            // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP with
            // SINGLE_TOP reuses a ringing screen already on top of its task instead of stacking
            // another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or 
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or 
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_ALARM_ID, alarm.id)
            putExtra(EXTRA_ALARM_LABEL, alarm.label)
            putExtra(EXTRA_ALARM_TIME, alarm.formattedTime)
            putExtra(EXTRA_SONG_TITLE, alarm.songTitle)
            putExtra(EXTRA_SONG_ARTIST, alarm.songArtist)
            putExtra(EXTRA_SONG_COVER, alarm.songCoverUrl)
            putExtra(EXTRA_SONG_AUDIO, alarm.songAudioUrl)
        }

        // The request code is fixed and FLAG_UPDATE_CURRENT is set, so each new alarm overwrites
        // the previous full-screen PendingIntent's extras rather than creating a separate one.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            context,
            9988,
            fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // PendingIntent para a Soneca da Notificação
        val notifSnoozeIntent = Intent(context, MusicAlarmReceiver::class.java).apply {
            action = ACTION_SNOOZE_ALARM
            putExtra(EXTRA_ALARM_ID, alarm.id)
        }
        // The request code hashes the alarm id plus a per-button suffix, so each alarm gets its
        // own snooze and dismiss PendingIntents. FLAG_UPDATE_CURRENT then refreshes only that
        // alarm's pair.
        val notifSnoozePendingIntent = PendingIntent.getBroadcast(
            context,
            (alarm.id + "_notif_snooze").hashCode(),
            notifSnoozeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // PendingIntent para Desligar a Notificação / Alarme
        val notifDismissIntent = Intent(context, MusicAlarmReceiver::class.java).apply {
            action = ACTION_DISMISS_ALARM
            putExtra(EXTRA_ALARM_ID, alarm.id)
        }
        val notifDismissPendingIntent = PendingIntent.getBroadcast(
            context,
            (alarm.id + "_notif_dismiss").hashCode(),
            notifDismissIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // For example, title "Song" with a null artist gives "Tocando: Song - ", with a trailing
        // dash. A null or blank title falls back to the tap prompt.
        val contentText = if (!alarm.songTitle.isNullOrBlank()) {
            "Tocando: ${alarm.songTitle} - ${alarm.songArtist ?: ""}"
        } else {
            "Toque para abrir e acordar"
        }

        // Because the notification is ongoing and not auto-cancelled, it stays until
        // NOTIFICATION_ID is cancelled, either here or by the activity. The full-screen intent
        // also serves as the tap action.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("⏰ ${alarm.label} (${alarm.formattedTime})")
            .setContentText(contentText)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setAutoCancel(false)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setContentIntent(fullScreenPendingIntent)
            .addAction(
                android.R.drawable.ic_popup_sync, // Soneca
                "Soneca +${alarm.snoozeMinutes}m", 
                notifSnoozePendingIntent
            )
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel, // Desligar
                "Desligar", 
                notifDismissPendingIntent
            )

        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * Lança a MusicAlarmRingingActivity diretamente.
     */
    private fun launchRingingActivity(context: Context, alarm: MusicAlarm) {
        // The direct start can be refused or can throw. Any exception is only logged, which leaves
        // the full-screen notification as the route to the screen.
        try {
            val intent = Intent(context, MusicAlarmRingingActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or 
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or 
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra(EXTRA_ALARM_ID, alarm.id)
                putExtra(EXTRA_ALARM_LABEL, alarm.label)
                putExtra(EXTRA_ALARM_TIME, alarm.formattedTime)
                putExtra(EXTRA_SONG_TITLE, alarm.songTitle)
                putExtra(EXTRA_SONG_ARTIST, alarm.songArtist)
                putExtra(EXTRA_SONG_COVER, alarm.songCoverUrl)
                putExtra(EXTRA_SONG_AUDIO, alarm.songAudioUrl)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error starting MusicAlarmRingingActivity", e)
        }
    }

    private fun createNotificationChannel(notificationManager: NotificationManager) {
        // The channel is created only once. The system keeps a channel's first settings, so later
        // edits to vibration, importance or DND bypass here do not reach an existing channel.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                "Despertador Musical",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notificações e tela cheia do despertador com músicas"
                enableVibration(true)
                // This pattern waits 0 ms, vibrates 500 ms, pauses 200 ms, then vibrates 500 ms.
                vibrationPattern = longArrayOf(0, 500, 200, 500)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                setBypassDnd(true)
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * The cancel uses the fixed id, so it removes whichever alarm's notification is showing,
     * whatever alarmId the broadcast carried.
     */
    private fun cancelNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }
}
