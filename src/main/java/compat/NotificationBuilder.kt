/*
 * Collects notification fields in mutable properties, and build() copies them onto a platform
 * Notification.Builder for channelId. The small icon and the sound settings are read from the bare
 * notification object, which callers fill directly. A LongTextStyle, when set, turns into a
 * big-text style. setAutoCancel, setDefaults and setStyle only store their values, so they must
 * all be called before build().
 */
package compat

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

class NotificationBuilder(private val context: Context, var channelId: String) {
    // The caller sets icon, sound, audioStreamType and audioAttributes here.
    val notification = Notification()
    var contentTitle: CharSequence? = null
    var contentText: CharSequence? = null
    var priority = 0
    var contentIntent: PendingIntent? = null
    var color = 0
    private var autoCancel = false
    private var defaults = 0
    private var style: LongTextStyle? = null

    fun setAutoCancel(autoCancel: Boolean) { this.autoCancel = autoCancel }
    fun setDefaults(defaults: Int) { this.defaults = defaults }
    fun setStyle(style: LongTextStyle) { this.style = style }

    @Suppress("DEPRECATION")
    fun build(): Notification {
        val b = Notification.Builder(context, channelId).setSmallIcon(notification.icon)
            .setContentTitle(contentTitle).setContentText(contentText).setAutoCancel(autoCancel)
            .setPriority(priority).setDefaults(defaults).setContentIntent(contentIntent).setColor(color)
        // Without a style no big-text style is applied at all; a style whose text is null still
        // installs one.
        style?.let { b.setStyle(Notification.BigTextStyle().bigText(it.text)) }
        // The sound, stream type and audio attributes are written onto the built notification
        // after build(), so these values from notification are what the result carries.
        return b.build().also {
            it.sound = notification.sound
            it.audioStreamType = notification.audioStreamType
            it.audioAttributes = notification.audioAttributes
        }
    }

    /**
     * A 6000-character text comes back as its first 5120 characters; null, or text of 5120
     * characters or fewer, comes back unchanged.
     */
    companion object {
        // Platform limit on a notification's text, as NotificationCompat applies it.
        fun limitCharSequenceLength(cs: CharSequence?) = if (cs != null && cs.length > 5120) cs.subSequence(0, 5120) else cs
    }
}

class LongTextStyle {
    var text: CharSequence? = null
}
