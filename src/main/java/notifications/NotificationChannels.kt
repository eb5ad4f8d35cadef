package notifications

import android.app.NotificationChannel
import android.app.NotificationManager

// Android 8+ only.
object NotificationChannels {
    // The platform channel class needs no setup.
    fun prepare() {}

    fun newChannel(id: String, name: String) = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)

    fun applyLightSettings(channel: NotificationChannel) = channel.enableLights(true)
    fun applyVibrationSettings(channel: NotificationChannel) = channel.enableVibration(true)
    fun applyBadgeSettings(channel: NotificationChannel) = channel.setShowBadge(true)

    // Silent: the caller plays the ringtone itself.
    fun applySoundSettings(channel: NotificationChannel) = channel.setSound(null, null)
}
