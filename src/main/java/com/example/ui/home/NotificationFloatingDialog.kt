/*
 * Shows app notifications in two places: a list dialog that draws whatever list and unread count
 * the caller passes, and a single popup driven by HomeViewModel's popupNotification flow. Both
 * send a notification's action link through runAction, which uses artistFromLink to choose between
 * the caller's artist callback and an ACTION_VIEW intent. Both also label that button with
 * actionLabel. The list dialog keeps no state of its own: reading, marking all and refreshing are
 * only reported through callbacks, so what it shows as read changes only when the caller passes
 * new data. A tap on an action in the list first reports the click by id and then runs the action.
 */
package com.example.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** The artist an action link names (upmusic://artist/<name>, https://.../artist/<name>), if any. */
internal fun artistFromLink(url: String?): String? {
    // A null or blank link returns null before any parsing, and Uri.parse does not validate, so
    // anything non-blank reaches the checks below.
    val uri = url?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) } ?: return null
    val name = if (uri.scheme.equals("upmusic", ignoreCase = true)) {
        uri.lastPathSegment.takeIf { uri.host?.lowercase() in listOf("artist", "artista") }
    } else {
        // For any other scheme, the first marker found anywhere in the decoded path wins, and
        // everything after it is taken with slashes trimmed. For example, "/pt/artist/Banda/"
        // gives "Banda" and "/artist/a/b" gives "a/b". "/artista/" never contains "/artist/", so
        // the two markers do not overlap.
        val path = uri.path.orEmpty()
        listOf("/artist/", "/artista/").firstOrNull { it in path }?.let { path.substringAfter(it).trim('/') }
    }
    return name?.takeIf { it.isNotBlank() }
}

/** Runs a notification's action: an artist link opens the artist bio, any other link the browser. */
private fun runAction(context: Context, notification: AppNotification, onArtistClick: (String) -> Unit) {
    // The artist test comes first, so a link that names an artist never reaches the browser.
    val artist = artistFromLink(notification.actionUrl)
    if (artist != null) {
        onArtistClick(artist)
    } else {
        try {
            // NEW_TASK lets the activity start from a context that may not be an activity. Any
            // exception, such as ActivityNotFoundException when no installed app handles the link,
            // is only logged, so the tap does nothing instead of crashing.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notification.actionUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            android.util.Log.w("Notifications", "No app opens ${notification.actionUrl}")
        }
    }
}

/**
 * A label sent with the notification wins. Otherwise the label uses the same artist test as
 * runAction, so "Ver artista" appears exactly when the tap will open the artist bio.
 */
private fun actionLabel(n: AppNotification) =
    n.actionLabel ?: if (artistFromLink(n.actionUrl) != null) "Ver artista" else "Abrir"

/**
 * The bell's notification list: unread ones marked, a tap marks one read, "Marcar todas como
 * lidas", refresh, and the action link (an artist opens the artist bio).
 */
@Composable
fun NotificationFloatingDialog(
    notifications: List<AppNotification>,
    unreadCount: Int,
    onDismiss: () -> Unit,
    onMarkAllAsRead: () -> Unit,
    onNotificationClick: (String) -> Unit,
    onRefresh: () -> Unit,
    onArtistClick: (String) -> Unit
) {
    // Read during composition and captured by each row's action lambda, which needs it to start
    // activities.
    val context = LocalContext.current
    // Without usePlatformDefaultWidth = false the platform's narrower dialog width would cap the
    // 94% width set below.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.8f),
            shape = RoundedCornerShape(20.dp),
            color = Color(0xFF1E1B2E)
        ) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Notificações", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        // The subtitle counts by plural: 0 gives "Tudo lido", 1 gives "1 não
                        // lida", and 3 gives "3 não lidas". The accent colour shows only while
                        // something is unread.
                        Text(
                            when (unreadCount) { 0 -> "Tudo lido"; 1 -> "1 não lida"; else -> "$unreadCount não lidas" },
                            color = if (unreadCount > 0) Color(0xFFA78BFA) else Color(0xFF9CA3AF), fontSize = 12.sp
                        )
                    }
                    IconButton(onClick = onRefresh) { Icon(Icons.Filled.Refresh, "Atualizar", tint = Color.White) }
                    IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, "Fechar", tint = Color.White) }
                }
                // Enabled from the caller's unreadCount, not from the list, so the two must agree
                // for the button to make sense.
                TextButton(onClick = onMarkAllAsRead, enabled = unreadCount > 0) { Text("Marcar todas como lidas") }
                // Drawn above a LazyColumn that then has no items, so this text is the only
                // content under the header.
                if (notifications.isEmpty()) {
                    Text("Nenhuma notificação por aqui.", color = Color(0xFF9CA3AF), fontSize = 14.sp, modifier = Modifier.padding(vertical = 24.dp))
                }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The action lambda reports the click before running the action, so following
                    // a link counts as opening the notification too.
                    items(notifications) { n ->
                        NotificationRow(n, onClick = { onNotificationClick(n.id) }, onAction = {
                            onNotificationClick(n.id)
                            runAction(context, n, onArtistClick)
                        })
                    }
                }
            }
        }
    }
}

/**
 * One notification as a tappable row. The isRead flag alone sets the background, the icon tint,
 * the title weight and the unread dot. The action button appears only when actionUrl is non-blank,
 * which is why runAction never receives a blank link from here.
 */
@Composable
private fun NotificationRow(n: AppNotification, onClick: () -> Unit, onAction: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(if (n.isRead) Color(0xFF16141F) else Color(0xFF2D2A3E))
            .clickable(onClick = onClick).padding(12.dp)
    ) {
        // "update" maps to the update icon, and "alert" or "warning" to the warning icon. Any
        // other type, unknown ones included, gets the bell.
        Icon(
            when (n.type) { "update" -> Icons.Filled.SystemUpdate; "alert", "warning" -> Icons.Filled.Warning; else -> Icons.Filled.Notifications },
            null, Modifier.size(22.dp), tint = if (n.isRead) Color(0xFF6B7280) else Color(0xFFA855F7)
        )
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(n.title, color = Color.White, fontSize = 14.sp, fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold)
            if (n.message.isNotBlank()) Text(n.message, color = Color(0xFFCBD5E1), fontSize = 13.sp)
            Text(n.date, color = Color(0xFF6B7280), fontSize = 11.sp)
            if (!n.actionUrl.isNullOrBlank()) {
                // Zero padding keeps the button's text flush with the title and message above it.
                TextButton(onClick = onAction, contentPadding = androidx.compose.foundation.layout.PaddingValues(0.dp)) { Text(actionLabel(n), fontSize = 13.sp) }
            }
        }
        if (!n.isRead) Box(Modifier.size(8.dp).clip(CircleShape).background(Color(0xFFA855F7)))
    }
}

/**
 * A popup notice (isPopup) as it arrives: the view model holds it once, and closing it marks it
 * read.
 */
@Composable
fun NotificationPopupHost(viewModel: HomeViewModel, onArtistClick: (String) -> Unit) {
    val context = LocalContext.current
    val popup by viewModel.popupNotification.collectAsState()
    // While no popup is held, the host emits nothing at all.
    val n = popup ?: return
    // Every way out of the popup (tapping outside, "Fechar" or the action) calls
    // dismissPopupNotification, so the same notice is not shown again.
    AlertDialog(
        onDismissRequest = { viewModel.dismissPopupNotification() },
        containerColor = Color(0xFF1E1B2E),
        icon = { Icon(Icons.Filled.Notifications, null, tint = Color(0xFFA855F7)) },
        title = { Text(n.title, color = Color.White) },
        text = { Text(n.message, color = Color(0xFFCBD5E1)) },
        confirmButton = {
            if (!n.actionUrl.isNullOrBlank()) {
                // Dismisses before running the action, so the popup is gone even if the action
                // opens another screen or fails.
                TextButton(onClick = {
                    viewModel.dismissPopupNotification()
                    runAction(context, n, onArtistClick)
                }) { Text(actionLabel(n)) }
            }
        },
        dismissButton = { TextButton(onClick = { viewModel.dismissPopupNotification() }) { Text("Fechar") } }
    )
}
