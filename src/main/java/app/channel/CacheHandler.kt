/*
 * Asks the engine over the CONTENT_POSITION_TIMELINE channel to translate between content
 * positions and locators inside one of the timelines it holds, named by timelineId. Each suspend
 * method sends one request through requestSender, awaits the engine's single answer and casts it
 * to the matching response class. Once the handler is destroyed, requestSender throws
 * BridgeDestroyedException. Nothing is kept on this side, so every call is a full round trip.
 */
package app.channel

import app.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest
import doc.model.IntegerRange

/**
 * Handler of the CONTENT_POSITION_TIMELINE channel: looks content positions and locators up in
 * a timeline the engine holds, by the timeline's id.
 */
class CacheHandler : OutgoingChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.CONTENT_POSITION_TIMELINE

    /**
     * Maps one content position to a locator. An error response from the engine is rethrown by
     * await as a TelnetroException.
     */
    suspend fun fetchLocator(timelineId: Int, contentPosition: Int): SimpleLocatorData =
        (requestSender().send(ContentPositionTimelineOutgoingRequest.FetchLocator(timelineId, contentPosition), channelId)
            .await() as ContentPositionTimelineIncomingResponse.FetchLocator).locator

    /**
     * The range form of fetchLocator: one locator spanning the positions from startPosition to
     * endPosition.
     */
    suspend fun fetchLocatorAsRange(timelineId: Int, startPosition: Int, endPosition: Int): SimpleLocatorData =
        (requestSender().send(ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange(timelineId, startPosition, endPosition), channelId)
            .await() as ContentPositionTimelineIncomingResponse.FetchLocatorAsRange).locator

    /**
     * The reverse of fetchLocator: the timeline position the engine assigns to the locator.
     */
    suspend fun fetchTimelinePosition(timelineId: Int, locator: SimpleLocatorData): Int =
        (requestSender().send(ContentPositionTimelineOutgoingRequest.FetchTimelinePosition(timelineId, locator), channelId)
            .await() as ContentPositionTimelineIncomingResponse.FetchTimelinePosition).timelinePosition

    suspend fun fetchTimelineRange(timelineId: Int, locator: SimpleLocatorData): IntegerRange =
        (requestSender().send(ContentPositionTimelineOutgoingRequest.FetchTimelineRange(timelineId, locator), channelId)
            .await() as ContentPositionTimelineIncomingResponse.FetchTimelineRange).timelineRange

    /**
     * True when the engine finds that the locator overlaps the timeline.
     */
    suspend fun intersectsLocator(timelineId: Int, locator: SimpleLocatorData): Boolean =
        (requestSender().send(ContentPositionTimelineOutgoingRequest.IntersectsLocator(timelineId, locator), channelId)
            .await() as ContentPositionTimelineIncomingResponse.IntersectsLocator).result
}
