// Engine stand-in (test classpath only): the VIEW channel. It lays the reader documents' text out
// in pages of PAGE_CHARS characters (lines of LINE_CHARS characters, each CHAR_WIDTH x LINE_HEIGHT
// pixels), shows a page per step with the active renderer, or a spread of two pages of one
// document with the spread renderers; each navigation request moves the reading position, and
// every change is reported as the engine would (ModelStateDataChanged, navigation started/ended,
// the page progression timeline's events). Rects, scroll and timeline lookups are answered from
// that layout; the settings notifications are kept; annotation layers are made and dropped in the
// ANNOTATION_LAYER channel.
package standin

import app.locator.SimpleLocatorData
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.nativebridge.message.view.RendererConfiguration
import com.telnetro.nativebridge.message.view.RendererType
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.NavigationAction
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PageProgressionTimelineType
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReaderViewPageProgressionDirection
import com.telnetro.readingsystem.base.ReaderViewScrollStateData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.VisibleContentRectData
import com.telnetro.readingsystem.base.VisibleContentRectType
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.telnetro.readingsystem.base.VisiblePageData
import com.telnetro.readingsystem.exception.ErrorType
import com.telnetro.readingsystem.exception.TelnetroException
import doc.model.LengthUnit
import doc.model.Rect
import layout.PageSpreadSlot

class ViewStandIn(private val engine: StandInEngine) : StandInChannel {
    override val channelId = NativeBridgeChannelId.VIEW

    /** A page: characters [start, end) of the reader document in [slot] of the reader documents. */
    class Page(val slot: Int, val start: Int, val end: Int, val indexInDocument: Int)

    private class Document(val publication: StandInPublication, val index: Int) {
        val text get() = publication.documents[index].text
    }

    // What the settings notifications set.
    val renderers = LinkedHashMap<Int, RendererConfiguration>()
    val mediaQueryRules = LinkedHashMap<Int, String?>()
    var activeRendererId: Int? = null
    var responsive = true
    var readerDocuments: List<ReaderPublicationDocumentIndexes> = emptyList()
    var options = ReaderViewOptions()
    var margins = ViewOutgoingNotification.SetMargins(0, 0, 0, 0)
    val customCss = ArrayList<String>()
    /** The content set for each case, by the case's short name (loading, loadError, emptyPage ...). */
    val contents = HashMap<String, String?>()
    var allowedGestureTypes = ReaderViewGestureType.values().toList()
    var contentSelectionEnabled = true
    var scriptedContentEnabled = false
    var refreshOnResizeEnabled = true
    var syncMediaPlayerId: Int? = null
    var refreshes = 0

    // The layout and where the view is in it.
    private var documents: List<Document> = emptyList()
    var pages: List<Page> = emptyList()
        private set
    /** The steps: the pages shown together, in page progression order. */
    private var steps: List<List<Int>> = emptyList()
    private var step = 0
    private var readingPosition: SimpleLocatorData? = null
    private var scrollTop = 0.0

    private val annotationLayers get() = engine.channels[NativeBridgeChannelId.ANNOTATION_LAYER] as AnnotationLayerChannel

    private val activeType get() = activeRendererId?.let { renderers[it]?.type }

    private val direction: ReaderViewPageProgressionDirection
        get() = options.forcePageProgressionDirection ?: options.defaultPageProgressionDirection

    override fun notification(message: ObjectNode) {
        when (message.get("type").asText()) {
            "IViewAddRendererNotification" -> ViewOutgoingNotification.AddRenderer.parse(message).let {
                renderers[it.configuration.rendererId] = it.configuration
                mediaQueryRules[it.configuration.rendererId] = it.mediaQueryRule
                relayout()
            }
            "IViewRemoveRendererNotification" -> ViewOutgoingNotification.RemoveRenderer.parse(message).let {
                renderers.remove(it.rendererId)
                if (activeRendererId == it.rendererId) activeRendererId = null
                relayout()
            }
            "IViewSetActiveRendererNotification" -> {
                activeRendererId = ViewOutgoingNotification.SetActiveRenderer.parse(message).rendererId
                responsive = false
                relayout()
            }
            "IViewSetResponsiveNotification" -> {
                responsive = true
                relayout()
            }
            "IViewSetRendererOptionsNotification" -> ViewOutgoingNotification.SetRendererOptions.parse(message).let {
                renderers[it.configuration.rendererId] = it.configuration
                relayout()
            }
            "IViewSetReaderDocumentsNotification" -> {
                readerDocuments = ViewOutgoingNotification.SetReaderDocuments.parse(message).readerPublicationDocumentIndexes
                relayout()
            }
            "IViewSetViewOptionsNotification" -> {
                options = ViewOutgoingNotification.SetViewOptions.parse(message).options
                relayout()
            }
            "IViewSetMarginsNotification" -> {
                margins = ViewOutgoingNotification.SetMargins.parse(message)
                postState(visibleChanged = true)
            }
            "IViewRefreshNotification" -> {
                refreshes++
                relayout()
            }
            "IViewAddCustomCssNotification" -> customCss.add(ViewOutgoingNotification.AddCustomCss.parse(message).css)
            "IViewSetContentOnLoadingNotification" -> contents["loading"] = ViewOutgoingNotification.SetContentOnLoading.parse(message).html
            "IViewSetContentOnLoadErrorNotification" -> ViewOutgoingNotification.SetContentOnLoadError.parse(message).let {
                contents["loadError"] = it.html
                contents["loadErrorButton"] = it.buttonText
            }
            "IViewSetContentOnEmptyPageNotification" -> contents["emptyPage"] = ViewOutgoingNotification.SetContentOnEmptyPage.parse(message).html
            "IViewSetContentOnLicenseGracePeriodExpiredNotification" ->
                contents["licenseGracePeriodExpired"] = ViewOutgoingNotification.SetContentOnLicenseGracePeriodExpired.parse(message).html
            "IViewSetContentOnActiveRendererMissingNotification" ->
                contents["activeRendererMissing"] = ViewOutgoingNotification.SetContentOnActiveRendererMissing.parse(message).html
            "IViewSetAllowedGestureTypesNotification" -> {
                allowedGestureTypes = ViewOutgoingNotification.SetAllowedGestureTypes.parse(message).allowedGestureTypes
                postState()
            }
            "IViewSetContentSelectionEnabledNotification" -> {
                contentSelectionEnabled = ViewOutgoingNotification.SetContentSelectionEnabled.parse(message).enabled
                postState()
            }
            "IViewSetContentDocumentEventHandlersEnabledNotification" -> {
                scriptedContentEnabled = ViewOutgoingNotification.SetContentDocumentEventHandlersEnabled.parse(message).enabled
                postState()
            }
            "IViewSetRefreshOnResizeEnabledNotification" ->
                refreshOnResizeEnabled = ViewOutgoingNotification.SetRefreshOnResizeEnabled.parse(message).enabled
            "IViewSetSyncMediaPlayerNotification" -> syncMediaPlayerId = ViewOutgoingNotification.SetSyncMediaPlayer.parse(message).playerId
            "IViewCreateAnnotationLayerNotification" ->
                annotationLayers.layers[ViewOutgoingNotification.CreateAnnotationLayer.parse(message).layerId] = StandInLayer()
            "IViewDestroyAnnotationLayerNotification" ->
                annotationLayers.layers.remove(ViewOutgoingNotification.DestroyAnnotationLayer.parse(message).layerId)
        }
    }

    override suspend fun request(message: ObjectNode): NativeBridgeMessage = when (message.get("type").asText()) {
        "IViewNextRequest" -> ViewIncomingResponse.Next(navigate(NavigationAction.NEXT_CONTENT_RANGE) {
            if (step + 1 >= steps.size) throw TelnetroException("There is no next page")
            step + 1
        })
        "IViewPreviousRequest" -> ViewIncomingResponse.Previous(navigate(NavigationAction.PREVIOUS_CONTENT_RANGE) {
            if (step == 0) throw TelnetroException("There is no previous page")
            step - 1
        })
        "IViewGoToStartRequest" -> ViewIncomingResponse.GoToStart(navigate(NavigationAction.GOTO) { 0 })
        "IViewGoToRequest" -> ViewOutgoingRequest.GoTo.parse(message).let { request ->
            val at = pageAt(request.locator) ?: throw TelnetroException("${request.locator} is not in the reader documents")
            ViewIncomingResponse.GoTo(goTo(at, request.locator.takeUnless { request.options.setReadingPositionToVisibleRangeStart }))
        }
        "IViewFocusOnReadingPositionRequest" -> ViewIncomingResponse.FocusOnReadingPosition(navigate(NavigationAction.CURRENT, readingPosition) { step })
        "IViewScrollByRequest" -> {
            val length = ViewOutgoingRequest.ScrollBy.parse(message).length
            if (activeType != RendererType.SINGLE_DOCUMENT_SCROLL || steps.isEmpty()) throw TelnetroException("The active renderer does not scroll")
            val page = pages[steps[step].first()]
            val height = documentHeight(page.slot)
            val by = if (length.unit == LengthUnit.PERCENT) length.value / 100 * PAGE_HEIGHT else length.value
            engine.notify(channelId, ViewIncomingNotification.RendererScrollEvent(ViewRendererScrollEventNotificationEventType.STARTED))
            val before = scrollTop
            scrollTop = (scrollTop + by).coerceIn(0.0, maxOf(0.0, height - PAGE_HEIGHT))
            val offset = (scrollTop / LINE_HEIGHT).toInt() * LINE_CHARS
            step = steps.indexOfFirst { pages[it.first()].slot == page.slot && offset < pages[it.first()].end }.takeIf { it >= 0 } ?: step
            readingPosition = locator(page.slot, offset)
            postState(readingPositionChanged = true, visibleChanged = true)
            engine.notify(channelId, ViewIncomingNotification.RendererScrollEndedEvent(RendererScrollEngineEventData(type = EngineEventDataType.RENDERER_SCROLL_ENDED)))
            ViewIncomingResponse.ScrollBy(scrollTop != before)
        }
        "IViewFetchRectsForVisibleContentRequest" -> ViewOutgoingRequest.FetchRectsForVisibleContent.parse(message).let {
            val visible = steps.getOrNull(step)?.getOrNull(it.index)
                ?: throw TelnetroException("No visible page ${it.index}", ErrorType.VISIBLE_PAGE_OUTDATED)
            ViewIncomingResponse.FetchRectsForVisibleContent(rects(visible, it.locator))
        }
        "IViewFetchLocatorFromPageIndexRequest" -> ViewIncomingResponse.FetchLocatorFromPageIndex(
            pages.getOrNull(ViewOutgoingRequest.FetchLocatorFromPageIndex.parse(message).pageIndex)?.let { locator(it.slot, it.start) }
        )
        "IViewFetchLocatorFromPositionRequest" -> ViewOutgoingRequest.FetchLocatorFromPosition.parse(message).data.let { position ->
            ViewIncomingResponse.FetchLocatorFromPosition(pages.getOrNull(position.pageIndex)?.let {
                locator(it.slot, it.start + (position.offset.coerceIn(0.0, 1.0) * (it.end - it.start)).toInt())
            })
        }
        "IViewFetchPositionFromLocatorRequest" -> ViewIncomingResponse.FetchPositionFromLocator(
            pageAt(ViewOutgoingRequest.FetchPositionFromLocator.parse(message).locator)?.let { (index, offset) ->
                val page = pages[index]
                PageProgressionTimelinePositionData(if (page.end > page.start) (offset - page.start).toDouble() / (page.end - page.start) else 0.0, index)
            }
        )
        else -> super.request(message)
    }

    /**
     * For the sync media player the view follows: goes to [locator] as a GOTO request does and
     * returns the visible range then; null when the laid out reader documents do not hold it.
     */
    fun goToForSyncMedia(locator: SimpleLocatorData): SimpleLocatorData? {
        goTo(pageAt(locator) ?: return null, locator)
        return visibleRangeLocator()
    }

    /**
     * Goes to the page and offset [at] names (from [pageAt]), as a GOTO; ends with the reading
     * position [position], or the start of the step.
     */
    private fun goTo(at: Pair<Int, Int>, position: SimpleLocatorData?) = navigate(NavigationAction.GOTO, position) {
        val (page, offset) = at
        scrollTop = (offset / LINE_CHARS) * LINE_HEIGHT
        steps.indexOfFirst { page in it }
    }

    private fun locator(slot: Int, offset: Int) = documents[slot].publication.locator(documents[slot].index, offset)

    /** The page a locator of a reader document points into, and its offset there; null for none. */
    private fun pageAt(locator: SimpleLocatorData): Pair<Int, Int>? {
        val (slot, offset) = documents.indices.firstNotNullOfOrNull { slot ->
            documents[slot].publication.resolve(locator)?.takeIf { it.first == documents[slot].index }?.let { slot to it.second }
        } ?: return null
        val index = pages.indexOfFirst { it.slot == slot && (offset < it.end || it.end == documents[slot].text.length) }
        return if (index < 0) null else index to offset
    }

    private fun documentHeight(slot: Int) = pages.count { it.slot == slot } * PAGE_HEIGHT

    /**
     * Moves to the step [to] gives, reporting it as the engine does; ends with the new reading
     * position ([position], or the start of the step).
     */
    private fun navigate(action: NavigationAction, position: SimpleLocatorData? = null, to: () -> Int): SimpleLocatorData? {
        if (activeType == null) throw TelnetroException("There is no active renderer")
        if (steps.isEmpty()) throw TelnetroException("There are no reader documents")
        val next = to()
        engine.notify(channelId, ViewIncomingNotification.NavigationStartedEngineEvent(
            NavigationStartedEngineEventData(type = EngineEventDataType.NAVIGATION_STARTED, dueToRenderingConfigChanged = false, navigationAction = action, replacedOngoingNavigation = false)
        ))
        val moved = next != step
        step = next
        val first = pages[steps[step].first()]
        if (activeType != RendererType.SINGLE_DOCUMENT_SCROLL || moved && position == null) scrollTop = first.indexInDocument * PAGE_HEIGHT
        val previousPosition = readingPosition
        readingPosition = position ?: locator(first.slot, first.start)
        postState(readingPositionChanged = readingPosition != previousPosition, visibleChanged = moved)
        if (moved) engine.notify(channelId, ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged(visibleRange()))
        engine.notify(channelId, ViewIncomingNotification.NavigationEndedEngineEvent(
            NavigationEndedEngineEventData(type = EngineEventDataType.NAVIGATION_ENDED, navigationAction = action)
        ))
        return readingPosition
    }

    /**
     * Lays the reader documents out again with the active renderer, keeping the reading position
     * where its document is still there.
     */
    private fun relayout() {
        if (responsive || activeRendererId !in renderers) activeRendererId = if (responsive) renderers.keys.firstOrNull() else null
        val kept = readingPosition
        documents = readerDocuments.mapNotNull { indexes ->
            engine.publications[indexes.publicationId]?.takeIf { indexes.readerDocumentIndex in it.documents.indices }?.let { Document(it, indexes.readerDocumentIndex) }
        }
        val type = activeType
        pages = if (type == null) emptyList() else documents.flatMapIndexed { slot, document ->
            val length = document.text.length
            (0 until maxOf(1, (length + PAGE_CHARS - 1) / PAGE_CHARS)).map { Page(slot, it * PAGE_CHARS, minOf(length, (it + 1) * PAGE_CHARS), it) }
        }
        val perStep = if (type == RendererType.SPREAD_SWIPE || type == RendererType.FLIP_BOOK) 2 else 1
        steps = pages.indices.groupBy { pages[it].slot }.values.flatMap { it.chunked(perStep) }
        val (page, offset) = kept?.let { pageAt(it) } ?: (0 to 0)
        step = steps.indexOfFirst { page in it }.coerceAtLeast(0)
        readingPosition = if (steps.isEmpty()) null else kept?.takeIf { pageAt(it) != null } ?: locator(pages[steps[step].first()].slot, pages[steps[step].first()].start)
        scrollTop = if (steps.isEmpty()) 0.0 else (offset / LINE_CHARS) * LINE_HEIGHT
        postState(visibleContentRendering = true)
        if (steps.isNotEmpty()) {
            engine.notify(channelId, ViewIncomingNotification.PageProgressionTimelineRecalculating(0.0))
            engine.notify(channelId, ViewIncomingNotification.PageProgressionTimelineRecalculating(1.0))
            engine.notify(channelId, ViewIncomingNotification.PageProgressionTimelineRecalculated(
                PageProgressionTimelineData(PageProgressionTimelineType.RENDERED_PAGES, pages.size, visibleRange())
            ))
        }
        postState(readingPositionChanged = readingPosition != kept, visibleChanged = true)
    }

    /** The range of the pages shown; null when none are. */
    private fun visibleRangeLocator() = steps.getOrNull(step)?.map { pages[it] }?.let { shown ->
        documents[shown.first().slot].let { it.publication.rangeLocator(it.index, shown.first().start, shown.last().end) }
    }

    private fun visibleRange() = steps[step].let {
        PageProgressionTimelineRangeData(PageProgressionTimelinePositionData(1.0, it.last()), PageProgressionTimelinePositionData(0.0, it.first()))
    }

    /** Where a visible page lies in the view: its slot and left edge. */
    private fun placement(pageIndex: Int): Pair<PageSpreadSlot, Double> {
        val shown = steps[step]
        if (shown.size == 1) return PageSpreadSlot.CENTER to 0.0
        val leftFirst = direction != ReaderViewPageProgressionDirection.RTL
        val left = (shown.indexOf(pageIndex) == 0) == leftFirst
        return if (left) PageSpreadSlot.LEFT to 0.0 else PageSpreadSlot.RIGHT to pageWidth()
    }

    private fun pageWidth() = margins.left + LINE_CHARS * CHAR_WIDTH + margins.right

    private fun visiblePages(): List<VisiblePageData> = steps.getOrNull(step).orEmpty().map { index ->
        val page = pages[index]
        val (slot, x) = placement(index)
        VisiblePageData(
            Rect(x, 0.0, pageWidth(), margins.top + PAGE_HEIGHT + margins.bottom), page.indexInDocument, slot,
            documents[page.slot].publication.rangeLocator(documents[page.slot].index, page.start, page.end),
            documents[page.slot].index, locator(page.slot, page.start),
        )
    }

    /** A line box per line of the page that the locator's range covers; null when it covers none. */
    private fun rects(pageIndex: Int, locator: SimpleLocatorData): VisibleContentRectsResultData? {
        val page = pages[pageIndex]
        val document = documents[page.slot]
        val (documentIndex, start, end) = document.publication.resolve(locator) ?: return null
        if (documentIndex != document.index) return null
        val (from, to) = maxOf(start, page.start) to minOf(if (end == start) page.end else end, page.end)
        val x0 = placement(pageIndex).second + margins.left
        val rects = (from until to).groupBy { (it - page.start) / LINE_CHARS }.map { (line, offsets) ->
            val column = (offsets.first() - page.start) % LINE_CHARS
            VisibleContentRectData(
                Rect(x0 + column * CHAR_WIDTH, margins.top + line * LINE_HEIGHT, offsets.size * CHAR_WIDTH, LINE_HEIGHT),
                document.publication.rangeLocator(document.index, offsets.first(), offsets.last() + 1),
                type = VisibleContentRectType.LINE_BOX,
            )
        }
        if (rects.isEmpty()) return null
        val left = rects.minOf { it.clientRect.x }
        val top = rects.minOf { it.clientRect.y }
        val bounds = Rect(left, top, rects.maxOf { it.clientRect.x + it.clientRect.width } - left, rects.maxOf { it.clientRect.y + it.clientRect.height } - top)
        return VisibleContentRectsResultData(bounds, locator, rects)
    }

    private fun postState(readingPositionChanged: Boolean = false, visibleChanged: Boolean = false, visibleContentRendering: Boolean = false) {
        val shown = steps.getOrNull(step)
        val scroll = if (activeType == RendererType.SINGLE_DOCUMENT_SCROLL && shown != null) {
            ReaderViewScrollStateData(PAGE_HEIGHT, scrollTop, documentHeight(pages[shown.first()].slot), false)
        } else null
        val state = ReaderViewStateData(
            activeGestureType = null,
            activeNavigationAction = null,
            activeTransform = null,
            allowedGestureTypes = allowedGestureTypes,
            atEnd = steps.isEmpty() || step == steps.size - 1,
            atStart = step == 0,
            canPerformGoTo = steps.isNotEmpty(),
            canPerformNext = step + 1 < steps.size,
            canPerformPrevious = step > 0 && steps.isNotEmpty(),
            canTransform = false,
            contentSelectionEnabled = contentSelectionEnabled,
            destroyed = false,
            offscreenContentRendering = false,
            pageProgressionDirection = direction,
            readingPosition = readingPosition,
            responsiveRendererSelectionEnabled = responsive,
            scriptedContentDocumentEventHandlersEnabled = scriptedContentEnabled,
            scrollState = scroll,
            visibleContentRendering = visibleContentRendering,
            visiblePages = visiblePages(),
            visibleRange = visibleRangeLocator(),
        )
        engine.notify(channelId, ViewIncomingNotification.ModelStateDataChanged(state, activeRendererId, false, readingPositionChanged, visibleChanged, visibleChanged))
    }

    companion object {
        const val PAGE_CHARS = 100
        const val LINE_CHARS = 25
        const val CHAR_WIDTH = 10.0
        const val LINE_HEIGHT = 20.0
        const val PAGE_HEIGHT = PAGE_CHARS / LINE_CHARS * LINE_HEIGHT
    }
}
