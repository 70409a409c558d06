/*
 * Checks HomeViewModel's notification list through two Compose hosts and directly. Scripted server
 * answers reach NotificationFloatingDialog through fetchNotifications, a heartbeat callback on
 * UsageAnalyticsManager reaches NotificationPopupHost, and the merge functions are checked for
 * order, read state and generated ids. Each test starts the server, resets the app and clears
 * earlier scripted answers.
 */
package com.example

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.example.api.NotificationData
import com.example.ui.home.AppNotification
import com.example.ui.home.HomeViewModel
import com.example.ui.home.NotificationFloatingDialog
import com.example.ui.home.NotificationPopupHost
import com.example.ui.home.addIncomingNotifications
import com.example.utils.UsageAnalyticsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bell's notifications: the fetch and heartbeat paths into the dialog, read state, popups. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
        // Clears earlier tests' scripted answers, so the server answers with what this test
        // scripts.
        TestHost.clearScripts()
    }

    /** Runs what the closed activity left on the main looper: dropped, it leaves Compose without frames in the next test. */
    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity showing [content] (the service is bound only for tests that start the activity). */
    private fun host(content: @Composable () -> Unit): ActivityScenario<MainActivity> {
        TestHost.bindPlaybackService()
        return ActivityScenario.launch(MainActivity::class.java).also { it.onActivity { a -> a.setContent { content() } } }
    }

    /**
     * fetchSemanticsNodes returns an empty list instead of throwing, so this also checks absence;
     * text may be part of a longer label.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(15_000) { shown(text) }
    /**
     * Needs both the text and a click action, so a plain label with the same text does not match.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    @Test
    fun fetchedNotificationsShowUnreadAndMarkingReadLowersTheCount() {
        // Only api.php?action=get_notificacoes answers with notices
        listOf("api/notifications", "api/notificacoes", "api/notificacoes.php", "api/db/notifications", "api/db/appUpdates")
            .forEach { TestHost.script(it, 200, """{"success":true,"data":[]}""") }
        // The body is a bare array with Portuguese field names. The first item's action_url
        // carries an artist whose name is percent-encoded.
        TestHost.script("api.php", 200, """[{"id":"1","titulo":"Novo álbum","mensagem":"Ouça agora","action_url":"upmusic://artist/Tom%20Jobim"},
            {"id":"2","titulo":"Manutenção","mensagem":"Hoje à noite"}]""")
        val vm = HomeViewModel()
        var artist: String? = null
        host {
            val list by vm.notifications.collectAsState()
            val unread by vm.unreadNotificationCount.collectAsState()
            // The last lambda records the artist the dialog's action hands over, decoded from
            // "Tom%20Jobim".
            NotificationFloatingDialog(list, unread, {}, vm::markAllNotificationsAsRead, vm::markNotificationAsRead, vm::fetchNotifications) { artist = it }
        }.use {
            waitFor("2 não lidas")
            // Tapping an item marks it read, so the count drops from 2 to 1.
            click("Manutenção")
            waitFor("1 não lida")
            click("Ver artista")
            assertEquals("Tom Jobim", artist)
            // Following the action of "Novo álbum" also marks it read, so none are left unread.
            waitFor("Tudo lido")
            // The refresh fetches a new item with id 3, which arrives unread.
            TestHost.script("api.php", 200, """[{"id":"3","titulo":"Lançamento da semana"}]""")
            compose.onNode(hasClickAction() and hasContentDescription("Atualizar")).performClick()
            waitFor("1 não lida")
            click("Marcar todas como lidas")
            waitFor("Tudo lido")
        }
    }

    @Test
    fun aHeartbeatPopupShowsOnceAndClosingItMarksItRead() {
        // The server's notices (the stand-in's include a popup of its own) are left out: only the heartbeat's shows
        listOf("api.php", "api/notifications", "api/notificacoes", "api/notificacoes.php", "api/db/notifications", "api/db/appUpdates")
            .forEach { TestHost.script(it, 200, """{"success":true,"data":[]}""") }
        val vm = HomeViewModel()
        host { NotificationPopupHost(vm) {} }.use {
            val popup = listOf(NotificationData(id = 7, titulo = "Aviso importante", mensagem = "Novidades no app", exibir_popup = 1))
            // The host has set this callback by now; invoking it delivers the list the way a
            // heartbeat would.
            UsageAnalyticsManager.onNotificationsReceived!!(popup)
            waitFor("Novidades no app")
            click("Fechar")
            compose.waitUntil(5_000) { !shown("Novidades no app") }
            // The server's numeric id 7 is stored as the string "7", and closing the popup marked
            // it read.
            assertEquals(true, vm.notifications.value.single { it.id == "7" }.isRead)
            UsageAnalyticsManager.onNotificationsReceived!!(popup)
            compose.waitForIdle()
            // The same popup delivered again after being read opens no new popup.
            assertNull(vm.popupNotification.value)
        }
    }

    @Test
    fun notificationMergeRules() {
        val vm = HomeViewModel()
        // Builds a notification with the given id, the title "t" followed by the id, and a chosen
        // read state.
        fun n(id: String, read: Boolean = false) = AppNotification(id, "t$id", "m", "Hoje", isRead = read)
        vm.addOrUpdateNotifications(listOf(n("a"), n("b")))
        assertEquals(listOf("b", "a"), vm.notifications.value.take(2).map { it.id }) // new ones go on top
        vm.markNotificationAsRead("a")
        // "a" is resent unread after being read locally, and "b" is resent marked read by the
        // server.
        vm.addOrUpdateNotifications(listOf(n("a"), n("b", read = true)))
        // Read locally stays read when resent unread; the server can mark one read
        assertEquals(listOf(true, true), listOf("a", "b").map { id -> vm.notifications.value.single { it.id == id }.isRead })
        // The unread count is kept equal to the number of unread items in the list.
        assertEquals(vm.notifications.value.count { !it.isRead }, vm.unreadNotificationCount.value)
        // Heartbeat items: an id from their position when the server sends none, lida and exibir_popup kept
        addIncomingNotifications(listOf(NotificationData(titulo = "x", lida = true), NotificationData(titulo = "y", exibir_popup = 1)), vm)
        val byId = vm.notifications.value.associateBy { it.id }
        // Items with no id get "hb_notif_" followed by their index in the batch: "x" becomes
        // hb_notif_0 and keeps lida as read.
        assertEquals(true, byId.getValue("hb_notif_0").isRead)
        assertEquals(true, byId.getValue("hb_notif_1").isPopup)
        // exibir_popup = 1 makes "y" both a popup item and the pending popup.
        assertEquals("hb_notif_1", vm.popupNotification.value?.id)
    }
}
