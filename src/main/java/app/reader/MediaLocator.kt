package app.reader

import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification

/**
 * What the sync media channel finds for the player id of an engine notification: the player the
 * notification is about, which takes it.
 */
interface MediaLocator {
    /**
     * Receives only notifications already matched to this player by its id.
     */
    fun handleNotification(notification: SyncMediaIncomingNotification)
}
