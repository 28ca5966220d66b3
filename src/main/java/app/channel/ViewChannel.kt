package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.readingsystem.base.PageProgressionTimelineInteractor
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import doc.model.Length
import app.locator.SimpleLocatorData
import xd.ReaderInput

/**
 * Serves page progression timeline lookups by forwarding each one over the view channel and
 * waiting for the reply.
 */
class ViewChannel : OutgoingChannel(), PageProgressionTimelineInteractor {

    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.VIEW

    /**
     * The raw awaited reply is returned uncast, so callers get whatever the far side answered.
     */
    suspend fun goTo(
        locator: SimpleLocatorData,
        options: ReaderViewGotoOptions = ReaderViewGotoOptions()
    ): Any? {
        val request = ViewOutgoingRequest.GoTo(locator, options)
        return this.requestSender().send(request, channelId).await()
    }

    /**
     * The index and options are forwarded unchanged. A null result in the response is returned as
     * null.
     */
    suspend fun fetchVisibleContentRects(
        index: Int,
        locator: SimpleLocatorData,
        options: VisibleContentRectsOptions
    ): VisibleContentRectsResultData? {
        val request = ViewOutgoingRequest.FetchRectsForVisibleContent(index, locator, options)
        val requestMessage = this.requestSender().send(request, channelId)
        return (requestMessage.await() as ViewIncomingResponse.FetchRectsForVisibleContent).result
    }

    /**
     * Page index to locator. Null comes back when the response carries no locator.
     */
    override suspend fun fetchLocatorFromPageIndex(pageIndex: Int): SimpleLocatorData? {
        val request = ViewOutgoingRequest.FetchLocatorFromPageIndex(pageIndex)
        val requestMessage = this.requestSender().send(request, channelId)
        return (requestMessage.await() as ViewIncomingResponse.FetchLocatorFromPageIndex).locator
    }

    /**
     * Position to locator, the inverse of fetchPositionFromLocator.
     */
    override suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): SimpleLocatorData? {
        val request = ViewOutgoingRequest.FetchLocatorFromPosition(position)
        val requestMessage = this.requestSender().send(request, channelId)
        return (requestMessage.await() as ViewIncomingResponse.FetchLocatorFromPosition).locator
    }

    override suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): PageProgressionTimelinePositionData? {
        val request = ViewOutgoingRequest.FetchPositionFromLocator(locator)
        val requestMessage = this.requestSender().send(request, channelId)
        return (requestMessage.await() as ViewIncomingResponse.FetchPositionFromLocator).position
    }

    /**
     * Returns the whole ScrollBy response instead of one field. Any other reply type throws
     * ClassCastException.
     */
    suspend fun scrollBy(length: Length): ViewIncomingResponse.ScrollBy {
        val request = ViewOutgoingRequest.ScrollBy(length)
        val message = this.requestSender().send(request, channelId)
        return message.await() as ViewIncomingResponse.ScrollBy
    }

    /**
     * Replaces any interactor set earlier.
     */
    fun setInteractor(interactor: ReaderInput) {
        this.interactor = interactor
    }
}
