package app.channel

import app.reader.MediaLocator
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import app.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import xd.ReaderInput

/**
 * Outgoing channel for sync media timeline requests. Index selects the timeline on the far side.
 */
class SyncMediaChannel : OutgoingChannel() {

    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.SYNC_MEDIA_TIMELINE

    /**
     * Returns null until setInteractor has been called, since no interactor is held before then.
     */
    fun getMediaLocator(index: Int): MediaLocator? {
        return this.interactor?.getMediaLocator(index)
    }

    /**
     * The engine's player events go to the player they name.
     */
    override fun handleNotification(notification: NativeBridgeMessage) {
        if (notification is SyncMediaIncomingNotification) getMediaLocator(notification.playerId)?.handleNotification(notification)
    }

    /**
     * Suspends until the response arrives. A null locator in the response is passed through as
     * null.
     */
    suspend fun fetchLocator(index: Int, data: SyncMediaTimelinePositionData): SimpleLocatorData? {
        val request = SyncMediaOutgoingRequest.FetchLocator(index, data)
        val requestMessage = this.requestSender().send(request, channelId)
        return (requestMessage.await() as SyncMediaIncomingResponse.FetchLocator).locator
    }

    /**
     * Reverse of fetchLocator: maps a locator to a timeline position, or null if the response
     * carries none.
     */
    suspend fun fetchTimelinePosition(index: Int, locator: SimpleLocatorData): SyncMediaTimelinePositionData? {
        val request = SyncMediaOutgoingRequest.FetchTimelinePosition(index, locator)
        val requestMessage = this.requestSender().send(request, channelId)
        return (requestMessage.await() as SyncMediaIncomingResponse.FetchTimelinePosition).timelinePositionData
    }

    /**
     * Replaces any earlier interactor. Later getMediaLocator calls go to this one.
     */
    fun setInteractor(interactor: ReaderInput) {
        this.interactor = interactor
    }

    /**
     * Each fetch casts the awaited reply to its own response type, so a mismatched reply throws
     * ClassCastException.
     */
    suspend fun fetchTimelineRange(index: Int, locator: SimpleLocatorData): SyncMediaTimelineRangeData? {
        val request = SyncMediaOutgoingRequest.FetchTimelineRange(index, locator)
        val requestMessage = this.requestSender().send(request, channelId)
        return (requestMessage.await() as SyncMediaIncomingResponse.FetchTimelineRange).timelineRangeData
    }
}
