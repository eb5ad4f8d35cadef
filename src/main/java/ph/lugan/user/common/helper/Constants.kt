/*
 * Gives the drawable resource id that is used as the notification icon.
 */
package ph.lugan.user.common.helper

import ph.lugan.user.R

object Constants {
    fun getNotificationIcon() = R.drawable.ic_notification
}
