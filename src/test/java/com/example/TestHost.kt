package com.example

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.example.ui.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What Android does for the app and Robolectric doesn't: binds PlaybackService when the player connects. */
object TestHost {
    private var running: PlaybackService? = null

    fun bindPlaybackService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The media session registry is static: the last test's session goes first (its
        // application, and so its player's receivers, are gone already).
        running?.sessions?.forEach { it.release() }
        val service = Robolectric.buildService(PlaybackService::class.java).create().get().also { running = it }
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), binder)
    }
}
