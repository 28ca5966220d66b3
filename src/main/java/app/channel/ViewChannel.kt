/*
 * Every request method follows one path. It builds a ViewOutgoingRequest, sends it on the VIEW
 * channel through requestSender, suspends on await and casts the reply to the ViewIncomingResponse
 * of the same name. A reply of any other type therefore throws ClassCastException. The three fetch
 * methods marked override make the channel a PageProgressionTimelineInteractor, so a page
 * progression timeline can turn page indexes and positions into locators and back through the
 * view. Notifications only reach the reader view once setInteractor has supplied one.
 */
package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.PageProgressionTimelineInteractor
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import doc.model.Length
import app.locator.SimpleLocatorData

/**
 * Serves the reader view's requests and page progression timeline lookups by forwarding each one
 * over the view channel and waiting for the reply; the view's notifications go to the reader view.
 */
class ViewChannel : OutgoingChannel(), PageProgressionTimelineInteractor {

    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.VIEW

    /**
     * Ends with the new reading position, or null when the view has none.
     */
    suspend fun goTo(
        locator: SimpleLocatorData,
        options: ReaderViewGotoOptions = ReaderViewGotoOptions()
    ): SimpleLocatorData? {
        // With no options given, each call builds a fresh default ReaderViewGotoOptions.
        val request = ViewOutgoingRequest.GoTo(locator, options)
        return (this.requestSender().send(request, channelId).await() as ViewIncomingResponse.GoTo).readingPosition
    }

    /**
     * Next, previous and goToStart carry no arguments. Each ends with the reading position after
     * the move, or null when the view reports none.
     */
    suspend fun next(): SimpleLocatorData? =
        (this.requestSender().send(ViewOutgoingRequest.Next(), channelId).await() as ViewIncomingResponse.Next).readingPosition

    suspend fun previous(): SimpleLocatorData? =
        (this.requestSender().send(ViewOutgoingRequest.Previous(), channelId).await() as ViewIncomingResponse.Previous).readingPosition

    suspend fun goToStart(): SimpleLocatorData? =
        (this.requestSender().send(ViewOutgoingRequest.GoToStart(), channelId).await() as ViewIncomingResponse.GoToStart).readingPosition

    /**
     * The options go across unchanged. The reply's reading position, possibly null, is the result.
     */
    suspend fun focusOnReadingPosition(options: FocusOnReadingPositionOptions): SimpleLocatorData? {
        val request = ViewOutgoingRequest.FocusOnReadingPosition(options)
        return (this.requestSender().send(request, channelId).await() as ViewIncomingResponse.FocusOnReadingPosition).readingPosition
    }

    suspend fun fetchVisibleContentRects(
        index: Int,
        locator: SimpleLocatorData,
        options: VisibleContentRectsOptions
    ): VisibleContentRectsResultData? {
        // Index, locator and options are passed across unchanged in one
        // FetchRectsForVisibleContent request. A null result means the view returned no rects
        // data.
        val request = ViewOutgoingRequest.FetchRectsForVisibleContent(index, locator, options)
        return (this.requestSender().send(request, channelId).await() as ViewIncomingResponse.FetchRectsForVisibleContent).result
    }

    /**
     * Maps a page index to the locator of that page. Null comes back when the view has no locator
     * for it.
     */
    override suspend fun fetchLocatorFromPageIndex(pageIndex: Int): SimpleLocatorData? {
        val request = ViewOutgoingRequest.FetchLocatorFromPageIndex(pageIndex)
        return (this.requestSender().send(request, channelId).await() as ViewIncomingResponse.FetchLocatorFromPageIndex).locator
    }

    override suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): SimpleLocatorData? {
        val request = ViewOutgoingRequest.FetchLocatorFromPosition(position)
        return (this.requestSender().send(request, channelId).await() as ViewIncomingResponse.FetchLocatorFromPosition).locator
    }

    /**
     * The reverse of fetchLocatorFromPosition: it asks the view where a locator falls on the page
     * progression timeline.
     */
    override suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): PageProgressionTimelinePositionData? {
        val request = ViewOutgoingRequest.FetchPositionFromLocator(locator)
        return (this.requestSender().send(request, channelId).await() as ViewIncomingResponse.FetchPositionFromLocator).position
    }

    /**
     * Unlike the other methods, this returns the whole response rather than one field of it, so
     * callers read whatever the view put in it.
     */
    suspend fun scrollBy(length: Length): ViewIncomingResponse.ScrollBy {
        val request = ViewOutgoingRequest.ScrollBy(length)
        return this.requestSender().send(request, channelId).await() as ViewIncomingResponse.ScrollBy
    }

    /**
     * The view's state and events go on to the reader view.
     */
    override fun handleNotification(notification: NativeBridgeMessage) {
        // Other message types, and view notifications arriving before setInteractor, are dropped.
        if (notification is ViewIncomingNotification) interactor?.onViewNotification(notification)
    }

    /**
     * Replacing the interactor redirects all later view notifications to the new one.
     */
    fun setInteractor(interactor: ReaderInput) {
        this.interactor = interactor
    }
}
