// Engine stand-in (test classpath only): the CONTENT_POSITION_TIMELINE channel. It looks positions
// and locators up in the timelines ReaderPublicationChannel built.
package standin

import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest
import com.telnetro.readingsystem.exception.TelnetroException
import doc.model.IntegerRange

class ContentPositionTimelineChannel(private val engine: StandInEngine) : StandInChannel {
    override val channelId = NativeBridgeChannelId.CONTENT_POSITION_TIMELINE

    private fun timeline(timelineId: Int) =
        (engine.channels.getValue(NativeBridgeChannelId.READER_PUBLICATION) as ReaderPublicationChannel).timelines[timelineId]
            ?: throw TelnetroException("No timeline $timelineId")

    override suspend fun request(message: ObjectNode): NativeBridgeMessage = when (message.get("type").asText()) {
        "IContentPositionTimelineFetchLocatorRequest" -> ContentPositionTimelineOutgoingRequest.FetchLocator.parse(message).let {
            ContentPositionTimelineIncomingResponse.FetchLocator(timeline(it.timelineId).locator(it.contentPosition))
        }
        "IContentPositionTimelineFetchLocatorAsRangeRequest" -> ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange.parse(message).let {
            ContentPositionTimelineIncomingResponse.FetchLocatorAsRange(timeline(it.timelineId).locatorAsRange(it.startPosition, it.endPosition))
        }
        "IContentPositionTimelineFetchTimelinePositionRequest" -> ContentPositionTimelineOutgoingRequest.FetchTimelinePosition.parse(message).let {
            ContentPositionTimelineIncomingResponse.FetchTimelinePosition(timeline(it.timelineId).position(it.locator))
        }
        "IContentPositionTimelineFetchTimelineRangeRequest" -> ContentPositionTimelineOutgoingRequest.FetchTimelineRange.parse(message).let {
            val (start, end) = timeline(it.timelineId).range(it.locator)
            ContentPositionTimelineIncomingResponse.FetchTimelineRange(IntegerRange(start, end))
        }
        "IContentPositionTimelineIntersectsLocatorRequest" -> ContentPositionTimelineOutgoingRequest.IntersectsLocator.parse(message).let {
            ContentPositionTimelineIncomingResponse.IntersectsLocator(timeline(it.timelineId).intersects(it.locator))
        }
        else -> super.request(message)
    }
}
