/*
 * Checks showChatNotification through Robolectric's notification manager shadow. An empty message
 * posts nothing, and a second call replaces the first, leaving one notification. That
 * notification's channel, texts, colour, icon and tap target are then checked.
 */
package app.chat

import android.app.Notification
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ph.lugan.user.R
import ph.lugan.user.taxi.views.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class ChatNotificationTest {
    @Test
    fun chatNotificationOpensMainActivityAndReplacesTheLastOne() {
        val app = RuntimeEnvironment.getApplication()
        val nm = app.getSystemService(NotificationManager::class.java)!!
        // The second argument is the message: an empty one posts nothing.
        ChatHolder(app).showChatNotification(app, "", "Nothing")
        assertEquals(0, shadowOf(nm).size())

        ChatHolder(app).showChatNotification(app, "First", "One")
        // Argument order is message then title, so this notification's title is Driver arrived.
        ChatHolder(app).showChatNotification(app, "Your driver is here", "Driver arrived")
        val n = shadowOf(nm).getNotification(0)
        // Only one notification stays: the second call replaced the first instead of adding
        // another.
        assertEquals(1, shadowOf(nm).size())
        assertEquals("Chat", n.channelId)
        assertEquals("125001", nm.getNotificationChannel("Chat").name)
        val extras = n.extras
        assertEquals("Driver arrived", extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your driver is here", extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Your driver is here", extras.getString(Notification.EXTRA_BIG_TEXT))
        assertEquals(app.getColor(R.color.notification_accent), n.color)
        assertEquals(R.drawable.ic_notification, n.smallIcon.resId)
        // Tapping it opens MainActivity: the pending intent's saved component names that class.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }
}
