/*
 * Serves sync media timeline lookups and routes player events. fetchLocator, fetchTimelinePosition
 * and fetchTimelineRange each wrap the timeline id and their argument in a
 * SyncMediaOutgoingRequest, send it on this channel and suspend until the reply comes. The reply
 * is then cast to the SyncMediaIncomingResponse of the same name. Incoming player notifications go
 * through the interactor to the media locator of the player they name. Until setInteractor is
 * called, getMediaLocator returns null and every notification is dropped.
 */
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

/**
 * Outgoing channel for sync media timeline requests. The timeline id selects the timeline on the
 * far side.
 */
class SyncMediaChannel : OutgoingChannel() {

    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.SYNC_MEDIA_TIMELINE

    /**
     * Returns null while no interactor is set (by ChannelHub.setInput or setInteractor).
     */
    fun getMediaLocator(playerId: Int): MediaLocator? {
        return this.interactor?.getMediaLocator(playerId)
    }

    /**
     * The engine's player events go to the player they name.
     */
    override fun handleNotification(notification: NativeBridgeMessage) {
        // Notifications of any other message type, or naming a player for which the interactor has
        // no media locator, are ignored.
        if (notification is SyncMediaIncomingNotification) getMediaLocator(notification.playerId)?.handleNotification(notification)
    }

    suspend fun fetchLocator(timelineId: Int, data: SyncMediaTimelinePositionData): SimpleLocatorData? {
        val request = SyncMediaOutgoingRequest.FetchLocator(timelineId, data)
        // A reply of another response type throws ClassCastException here. A null locator from the
        // far side is returned as is.
        return (this.requestSender().send(request, channelId).await() as SyncMediaIncomingResponse.FetchLocator).locator
    }

    suspend fun fetchTimelinePosition(timelineId: Int, locator: SimpleLocatorData): SyncMediaTimelinePositionData? {
        val request = SyncMediaOutgoingRequest.FetchTimelinePosition(timelineId, locator)
        return (this.requestSender().send(request, channelId).await() as SyncMediaIncomingResponse.FetchTimelinePosition).timelinePositionData
    }

    /**
     * A later call replaces the earlier interactor, so all following notifications and
     * getMediaLocator lookups go to the new one.
     */
    fun setInteractor(interactor: ReaderInput) {
        this.interactor = interactor
    }

    suspend fun fetchTimelineRange(timelineId: Int, locator: SimpleLocatorData): SyncMediaTimelineRangeData? {
        val request = SyncMediaOutgoingRequest.FetchTimelineRange(timelineId, locator)
        return (this.requestSender().send(request, channelId).await() as SyncMediaIncomingResponse.FetchTimelineRange).timelineRangeData
    }
}
