/*
 * Tests the reader view against the engine's VIEW channel. It covers renderers, the documents
 * shown, navigation in suspending and callback forms, scrolling, state and event listeners,
 * settings, rectangles of visible content and the page progression timeline. open gives every test
 * a fresh view on the first page of the example EPUB. Requests reach the engine through idleMain
 * or runOnMain. Notifications sent with standIn.notify come back to listeners after idleMain.
 * Listeners write short strings into events, so tests compare whole sequences, including their
 * order and count. JUnit creates a new instance for each test method, so events starts empty in
 * every test.
 */
package app.reader

import app.locator.SimpleLocatorData
import app.resource.MediaTypeCategory
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.view.RendererConfiguration
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.EngineEventData
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.EngineEventMediaResourceData
import com.telnetro.readingsystem.base.EngineEventTargetData
import com.telnetro.readingsystem.base.EngineEventTargetFrameworkComponent
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.KeyboardEngineEventData
import com.telnetro.readingsystem.base.KeyboardModifierStates
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationAction
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData
import com.telnetro.readingsystem.base.ReaderDocumentEventState
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReaderViewPageProgressionDirection
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.telnetro.readingsystem.base.TransformData
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.telnetro.readingsystem.base.VisiblePageData
import com.telnetro.readingsystem.exception.ErrorType
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnActiveGestureTypeChangedListener
import com.telnetro.readingsystem.listener.OnActiveTransformChangedListener
import com.telnetro.readingsystem.listener.OnCanPerformNavigationChangedListener
import com.telnetro.readingsystem.listener.OnKeyboardEventListener
import com.telnetro.readingsystem.listener.OnMediaElementEventListener
import com.telnetro.readingsystem.listener.OnMouseEventListener
import com.telnetro.readingsystem.listener.OnNavigationIntentEventListener
import com.telnetro.readingsystem.listener.OnNavigationStateChangedListener
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener
import com.telnetro.readingsystem.listener.OnPointerEventListener
import com.telnetro.readingsystem.listener.OnRendererScrollEventListener
import com.telnetro.readingsystem.listener.OnRenderingStateChangedListener
import com.telnetro.readingsystem.listener.OnSelectionChangedListener
import com.telnetro.readingsystem.listener.OnSwipeNavigationGestureProgressChangedListener
import com.telnetro.readingsystem.listener.OnVisibleContentChangedListener
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRenderer
import com.telnetro.readingsystem.renderer.SinglePageSwipeRenderer
import com.telnetro.readingsystem.renderer.SpreadSwipeRenderer
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import doc.model.Length
import doc.model.LengthUnit
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ViewStandIn
import testing.at
import testing.callback
import testing.data
import testing.idleMain
import testing.loadExampleEpub
import testing.loadExamplePdf
import testing.newReadingView
import testing.runOnMain
import testing.standIn

/**
 * The example EPUB as the stand-in lays it out: chapter 1 has 256 characters (pages at 0, 100 and
 * 200), chapter 2 has 142 (pages at 0 and 100); five pages, or three spreads.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderViewTest {
    /**
     * These three are assigned by open. A test that reads them without calling open fails with
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: TelnetroReadingSystemView
    private lateinit var epub: ReaderPublication
    private lateinit var reader: ReaderView
    /**
     * Looks the VIEW channel up on the current view at each access, so it follows whichever view
     * open created.
     */
    private val engineView get() = view.standIn.channels[NativeBridgeChannelId.VIEW] as ViewStandIn
    private val events = ArrayList<String>()

    /** A view showing the example EPUB with [renderer]; [before] runs before anything is shown. */
    private fun open(renderer: Renderer = SinglePageSwipeRenderer(), before: () -> Unit = {}) {
        view = newReadingView()
        epub = view.loadExampleEpub()
        reader = view.getReadingSystemEngine().getReaderView()
        // Runs after the load but before the renderer and documents reach the engine. Listeners
        // added here therefore see the first layout, as the timeline test requires.
        before()
        reader.addRenderer(renderer)
        // Assigning the spine sends both documents. The idleMain after lets the engine lay them
        // out, leaving chapter 1's first page visible.
        reader.readerDocuments = epub.spine
        idleMain()
    }

    @Test
    fun renderersAreAddedSelectedChangedAndRemoved() {
        val single = SinglePageSwipeRenderer()
        val spread = SpreadSwipeRenderer()
        open(single)
        // The spread renderer gets a media query. The single renderer has none, which shows as
        // null in the engine's rules, listed in the order the renderers were added.
        reader.addRenderer(spread, "(min-width: 600px)")
        val changes = ArrayList<Pair<Renderer?, Renderer?>>()
        // No change is reported for the initial selection: the first pair recorded is single to
        // spread.
        reader.addOnActiveRendererChangedListener { previous, active -> changes.add(previous to active) }
        idleMain()
        assertSame(single, reader.activeRenderer)
        assertEquals(listOf(single, spread), reader.renderers)
        assertEquals(listOf(null, "(min-width: 600px)"), engineView.mediaQueryRules.values.toList())

        // Choosing a renderer by hand switches responsive selection off. The spread then shows two
        // pages.
        reader.activeRenderer = spread
        idleMain()
        assertSame(spread, reader.activeRenderer)
        assertEquals(listOf(single to spread), changes)
        assertFalse(reader.responsiveRendererSelectionEnabled)
        assertEquals(2, reader.visiblePages.size)

        // The new options travel with the remaining renderer. After single is removed, the engine
        // holds one renderer, a SpreadSwipe with margin 5.
        spread.options = SpreadSwipeRendererOptions(minMarginBetweenSpreads = 5)
        reader.removeRenderer(single)
        idleMain()
        assertEquals(5, engineView.renderers.values.filterIsInstance<RendererConfiguration.SpreadSwipe>().single().options?.minMarginBetweenSpreads)
        assertEquals(listOf(spread), reader.renderers)
        assertEquals(1, engineView.renderers.size)

        // Removing the active renderer reports it as the previous one.
        reader.removeRenderer(spread)
        idleMain()
        assertEquals(spread to null, changes.last())
    }

    @Test
    fun readerDocumentsGoToTheEngineAsPublicationIndexes() {
        open()
        // Each document goes to the engine as a publication id with an index. Both carry the id of
        // the one publication loaded.
        assertEquals(listOf(0, 1), engineView.readerDocuments.map { it.readerDocumentIndex })
        assertEquals(view.standIn.publications.keys.single(), engineView.readerDocuments.map { it.publicationId }.distinct().single())
        assertEquals(epub.at(0, 0), reader.readingPosition)
        // The first page covers offsets 0 to 100 of chapter 1, matching the layout in the class
        // comment.
        assertEquals(epub.at(0, 0, 100), reader.visiblePages.single().rangeLocator)

        // The documents of a publication no longer loaded are refused, and the view keeps its own.
        val pdf = view.loadExamplePdf()
        // The refusal is thrown by the assignment itself, so no idleMain is needed before checking
        // it.
        view.getReadingSystemEngine().unloadPublication(pdf)
        assertThrows(InvalidReaderPublicationException::class.java) { reader.readerDocuments = pdf.spine }
        assertEquals(epub.spine, reader.readerDocuments)
    }

    @Test
    fun navigationMovesTheReadingPositionInBothForms() {
        open()
        val positions = ArrayList<SimpleLocatorData>()
        reader.addOnReadingPositionChangedListener { positions.add(it) }
        reader.addOnNavigationStateChangedListener(object : OnNavigationStateChangedListener {
            override fun onNavigationStarted(event: NavigationStartedEngineEventData) { events.add("started ${event.navigationAction}") }
            override fun onNavigationEnded(event: NavigationEndedEngineEventData) { events.add("ended ${event.navigationAction}") }
        })

        // From the first page, next lands on chapter 1's second page at offset 100, and previous
        // returns to 0.
        assertEquals(epub.at(0, 100), runOnMain { reader.next() }.getOrThrow())
        assertEquals(Unit, callback { ok, error -> reader.previous({ ok(null) }, error) })
        // Without options, goTo reports the target offset 120 itself. The visible page is the one
        // starting at 100, since chapter 2's pages start at 0 and 100.
        assertEquals(epub.at(1, 120), runOnMain { reader.goTo(epub.at(1, 120)) }.getOrThrow())
        assertEquals(epub.at(1, 100), reader.visiblePages.single().startLocator)
        // With the option set, the reported position is that page's start, 100.
        assertEquals(epub.at(1, 100), runOnMain { reader.goTo(epub.at(1, 120), ReaderViewGotoOptions(true)) }.getOrThrow())
        assertEquals(Unit, callback { ok, error -> reader.goToStart({ ok(null) }, error) })
        // focusOnReadingPosition reports the current position, which goToStart has already moved
        // to the start.
        assertEquals(epub.at(0, 0), runOnMain { reader.focusOnReadingPosition(FocusOnReadingPositionOptions(true, false, false)) }.getOrThrow())
        assertEquals(epub.at(0, 0), reader.readingPosition)
        // The position list has five entries for six navigations, because focusOnReadingPosition
        // leaves the position where goToStart put it. Each navigation still adds a started and an
        // ended event, twelve in all.
        assertEquals(listOf(epub.at(0, 100), epub.at(0, 0), epub.at(1, 120), epub.at(1, 100), epub.at(0, 0)), positions)
        assertEquals(listOf("started NEXT_CONTENT_RANGE", "ended NEXT_CONTENT_RANGE"), events.take(2))
        assertEquals(12, events.size)
    }

    @Test
    fun navigationFailsAtTheEndAndOutsideTheReaderDocuments() {
        // The three spreads are pages 0 and 1 of chapter 1, page 2 of chapter 1, and both pages of
        // chapter 2. Two nexts reach the last spread, which begins at chapter 2's start.
        open(SpreadSwipeRenderer())
        runOnMain { reader.next() }.getOrThrow()
        runOnMain { reader.next() }.getOrThrow()
        assertTrue(reader.atEnd)
        assertFalse(reader.canPerformNext)
        // A next at the end fails with TelnetroException and leaves the reading position where it
        // was.
        assertTrue(runOnMain { reader.next() }.exceptionOrNull() is TelnetroException)
        assertEquals(epub.at(1, 0), reader.readingPosition)

        val pdf = view.loadExamplePdf()
        // A PDF locator lies outside the reader documents, so goTo fails in both forms and the
        // position stays at chapter 2's start.
        assertTrue(runOnMain { reader.goTo(pdf.spine[0].locator) }.exceptionOrNull() is TelnetroException)
        assertTrue(callback { ok, error -> reader.goTo(pdf.spine[0].locator, { ok(null) }, error) } is TelnetroException)
        assertEquals(epub.at(1, 0), reader.readingPosition)
    }

    @Test
    fun scrollByScrollsTheScrollRendererOnly() {
        open(SingleDocumentScrollRenderer())
        reader.addOnRendererScrollEventListener(object : OnRendererScrollEventListener {
            override fun onRendererScrollStarted() { events.add("started") }
            override fun onRendererScrollCanceled() { events.add("canceled") }
            override fun onRendererScrollEnded(event: RendererScrollEngineEventData) { events.add("ended") }
        })
        // At the top, a negative scroll cannot move, and the callback reports false.
        assertEquals(false, callback { ok, error -> reader.scrollBy(Length(-40.0, LengthUnit.CSS_PIXELS), { ok(it) }, error) })
        // After 45 CSS pixels, scrollTop is 45, and the test expects the reading position to
        // follow to offset 50 of chapter 1.
        runOnMain { reader.scrollBy(Length(45.0, LengthUnit.CSS_PIXELS)) }.getOrThrow()
        assertEquals(45.0, reader.scrollState!!.scrollTop, 0.0)
        assertEquals(epub.at(0, 50), reader.readingPosition)
        // A large scroll is clamped: scrollTop stops at scrollHeight minus the renderer's client
        // height, and true is reported.
        assertEquals(true, callback { ok, error -> reader.scrollBy(Length(1000.0, LengthUnit.CSS_PIXELS), { ok(it) }, error) })
        assertEquals(reader.scrollState!!.scrollHeight - reader.scrollState!!.rendererClientHeight, reader.scrollState!!.scrollTop, 0.0)
        // Each of the three scrollBy calls, including the one that could not move, produced a
        // started and an ended event. The CANCELED notification adds only canceled.
        view.standIn.notify(NativeBridgeChannelId.VIEW, ViewIncomingNotification.RendererScrollEvent(ViewRendererScrollEventNotificationEventType.CANCELED))
        idleMain()
        assertEquals(listOf("started", "ended", "started", "ended", "started", "ended", "canceled"), events)
    }

    @Test
    fun stateListenersFollowTheEngineUntilRemoved() {
        open()
        val canPerform = object : OnCanPerformNavigationChangedListener {
            override fun onCanPerformNextChanged(canPerform: Boolean) { events.add("next $canPerform") }
            override fun onCanPerformPreviousChanged(canPerform: Boolean) { events.add("previous $canPerform") }
            override fun onCanPerformGoToChanged(canPerform: Boolean) { events.add("goTo $canPerform") }
        }
        reader.addOnCanPerformNavigationChangedListener(canPerform)
        reader.addOnRenderingStateChangedListener(object : OnRenderingStateChangedListener {
            override fun onVisibleContentRendering() { events.add("rendering") }
            override fun onVisibleContentRendered() { events.add("rendered") }
            override fun onOffscreenContentRendering() { events.add("offscreen rendering") }
            override fun onOffscreenContentRendered() { events.add("offscreen rendered") }
        })
        reader.addOnVisibleContentChangedListener(object : OnVisibleContentChangedListener {
            override fun onVisibleRangeChanged(visibleRange: SimpleLocatorData) { events.add("range ${visibleRange.selectors}") }
            override fun onVisiblePagesChanged(visiblePages: List<VisiblePageData>) { events.add("pages ${visiblePages.size}") }
        })
        // The refresh reaches the engine once. Listeners hear rendering, then the one page, then
        // its range from 0 to 100, then rendered.
        reader.refresh(true)
        idleMain()
        assertEquals(1, engineView.refreshes)
        assertEquals(listOf("rendering", "pages 1", "range [offset=0, offset=100]", "rendered"), events)

        events.clear()
        // Landing on chapter 2's last page makes next impossible and previous possible. Both
        // changes arrive after the visible content events. goTo stays possible, so it produces no
        // entry.
        runOnMain { reader.goTo(epub.at(1, 120)) }
        assertTrue(reader.atEnd)
        assertEquals(listOf("pages 1", "range [offset=100, offset=142]", "next false", "previous true"), events)

        events.clear()
        // Once removed, the can-perform listener stays silent, even though next becomes possible
        // again back at the start.
        reader.removeOnCanPerformNavigationChangedListener(canPerform)
        runOnMain { reader.goToStart() }
        assertTrue(reader.canPerformNext)
        assertEquals(listOf("pages 1", "range [offset=0, offset=100]"), events)
    }

    @Test
    fun engineEventsReachTheListenerMethodOfTheirType() {
        open()
        // A listener recording each call as the method's name and the event's type (or the transform's scale).
        fun <T> listener(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            events.add("${method.name} ${(args[0] as? EngineEventData)?.type ?: (args[0] as TransformData).scale}")
        })
        reader.addOnPointerEventListener(listener(OnPointerEventListener::class.java))
        reader.addOnMouseEventListener(listener(OnMouseEventListener::class.java))
        reader.addOnKeyboardEventListener(listener(OnKeyboardEventListener::class.java))
        reader.addOnSelectionChangedListener(listener(OnSelectionChangedListener::class.java))
        reader.addOnNavigationIntentEventListener(listener(OnNavigationIntentEventListener::class.java))
        reader.addOnMediaElementEventListener(listener(OnMediaElementEventListener::class.java))
        reader.addOnSwipeNavigationGestureProgressChangedListener(listener(OnSwipeNavigationGestureProgressChangedListener::class.java))
        reader.addOnActiveGestureTypeChangedListener(listener(OnActiveGestureTypeChangedListener::class.java))
        reader.addOnActiveTransformChangedListener(listener(OnActiveTransformChangedListener::class.java))

        val state = ReaderDocumentEventState.NOT_PROCESSED
        val none = KeyboardModifierStates(false, false, false, false, false, false, false, false, false)
        // Every field is empty, false or null except the transform, whose scale is 2.0. Only the
        // transform change can then reach a listener.
        val transformed = ReaderViewStateData(null, null, TransformData(2.0, 0.0, 0.0), emptyList(), false, false, false, false, false,
            false, false, false, false, null, null, false, false, null, false, emptyList(), null)
        // All notifications go through the one VIEW channel. The expected list shows one call per
        // notification, in sending order, on the method named for the event type: POINTERUP goes
        // to onPointerUp, CLICK to onClick. The state change arrives as onActiveTransformChanged
        // with the scale.
        listOf(
            ViewIncomingNotification.PointerEngineEvent(PointerEngineEventData(type = EngineEventDataType.POINTERUP, button = 0, buttons = 0,
                clientX = 0.0, clientY = 0.0, ctrlKey = false, mediaResource = null, metaKey = false, pageX = 0.0, pageY = 0.0, readerDocumentEventState = state,
                relativeClientX = 0.0, relativeClientY = 0.0, relativeScreenX = 0.0, relativeScreenY = 0.0, screenX = 0.0, screenY = 0.0, target = null,
                userGenerated = true, isPrimary = true, pointerId = 1, pointerType = "touch")),
            ViewIncomingNotification.MouseEngineEvent(MouseEngineEventData(type = EngineEventDataType.CLICK, button = 0, buttons = 0,
                clientX = 0.0, clientY = 0.0, ctrlKey = false, mediaResource = null, metaKey = false, pageX = 0.0, pageY = 0.0, readerDocumentEventState = state,
                relativeClientX = 0.0, relativeClientY = 0.0, relativeScreenX = 0.0, relativeScreenY = 0.0, screenX = 0.0, screenY = 0.0, target = null,
                userGenerated = true)),
            ViewIncomingNotification.KeyboardEngineEvent(KeyboardEngineEventData(type = EngineEventDataType.KEYDOWN, code = "KeyA", isComposing = false,
                key = "a", keyCode = 65, location = 0, modifiers = none, readerDocumentEventState = state, repeated = false, target = null, userGenerated = true)),
            ViewIncomingNotification.SelectionChanged(SelectionChangedEngineEventData(type = EngineEventDataType.SELECTION_CHANGED, isRange = false,
                locator = null, readerDocumentIndexInSpine = null, selectionText = null)),
            ViewIncomingNotification.NavigationIntent(NavigationIntentEngineEventData(type = EngineEventDataType.NAVIGATION_INTENT, internalNavigation = true,
                locator = epub.at(1, 0), readerDocumentIndexInSpine = 1, relatedEvent = null, sourceReaderDocumentIndexInSpine = 0)),
            ViewIncomingNotification.MediaElementEvent(PublicationMediaElementEngineEventData(type = EngineEventDataType.MEDIA_ELEMENT_SEEKED,
                currentTimeMs = 0, durationMs = 0, mediaResource = EngineEventMediaResourceData(false, false, MediaTypeCategory.AUDIO, null),
                target = EngineEventTargetData(EngineEventTargetFrameworkComponent.READER_DOCUMENT, null, "audio/mpeg", null, readerDocumentIndexInSpine = 0))),
            ViewIncomingNotification.SwipeNavigationGestureProgress(SwipeNavigationGestureProgressEngineEventData(
                type = EngineEventDataType.SWIPE_NAVIGATION_GESTURE_PROGRESS, animationProgress = 0.5, deltaX = 0.0, deltaY = 0.0,
                pendingNavigationAction = NavigationAction.NEXT_CONTENT_RANGE, relativeDeltaClientX = 0.0, relativeDeltaClientY = 0.0,
                relativeDeltaScreenX = 0.0, relativeDeltaScreenY = 0.0)),
            ViewIncomingNotification.ActiveGestureTypeChanged(ActiveGestureTypeChangedEngineEventData(type = EngineEventDataType.ACTIVE_GESTURE_TYPE_CHANGED,
                newGestureType = ReaderViewGestureType.PAN_ZOOM, oldGestureType = null)),
            ViewIncomingNotification.ModelStateDataChanged(transformed, null, true, false, false, false),
        ).forEach { view.standIn.notify(NativeBridgeChannelId.VIEW, it) }
        idleMain()
        assertEquals(listOf("onPointerUp POINTERUP", "onClick CLICK", "onKeyDown KEYDOWN", "onSelectionChanged SELECTION_CHANGED",
            "onNavigationIntent NAVIGATION_INTENT", "onMediaElementSeeked MEDIA_ELEMENT_SEEKED",
            "onSwipeNavigationGestureProgressChanged SWIPE_NAVIGATION_GESTURE_PROGRESS",
            "onActiveGestureTypeChanged ACTIVE_GESTURE_TYPE_CHANGED", "onActiveTransformChanged 2.0"), events)
    }

    @Test
    fun settingsReachTheEngineInTheirMessagesForm() {
        open()
        // Each setting is checked in the engine's record or read back from reader. Margins are in
        // left, top, right, bottom order. The error texts and the empty-page text sit under the
        // keys loadError, loadErrorButton and emptyPage.
        reader.setMargins(left = 1, top = 2, right = 3, bottom = 4)
        reader.setContentOnLoadError("<p>Failed</p>", "Retry")
        reader.setContentOnEmptyPage("<p>Empty</p>")
        reader.addCustomCss("p { color: red }")
        // Forcing right-to-left shows up in pageProgressionDirection.
        reader.options = ReaderViewOptions(forcePageProgressionDirection = ReaderViewPageProgressionDirection.RTL)
        reader.allowedGestureTypes = listOf(ReaderViewGestureType.PAN_ZOOM)
        reader.contentSelectionEnabled = false
        reader.refreshOnResizeEnabled = false
        idleMain()
        with(engineView.margins) { assertEquals(listOf(1, 2, 3, 4), listOf(left, top, right, bottom)) }
        assertEquals(listOf("<p>Failed</p>", "Retry", "<p>Empty</p>"), listOf("loadError", "loadErrorButton", "emptyPage").map { engineView.contents[it] })
        assertEquals(listOf("p { color: red }"), engineView.customCss)
        assertFalse(engineView.refreshOnResizeEnabled)
        assertEquals(ReaderViewPageProgressionDirection.RTL, reader.pageProgressionDirection)
        assertEquals(listOf(ReaderViewGestureType.PAN_ZOOM), reader.allowedGestureTypes)
        assertFalse(reader.contentSelectionEnabled)
    }

    @Test
    fun rectsOfVisibleContentComeForCurrentPagesOnly() {
        open(SpreadSwipeRenderer())
        // The right-hand page of the first spread is chapter 1's page from 100 to 200. A range
        // inside it yields two rects, and null for the range yields four. With no page at all, the
        // call returns null instead of a result.
        val right = reader.visiblePages[1]
        val result = runOnMain { reader.fetchRectsForVisibleContent(right, epub.at(0, 110, 130)) }!!.getOrThrow()
        assertEquals(2, result.rects.size)
        assertEquals(4, (callback { ok, error -> reader.fetchRectsForVisibleContent(right, null, onSuccess = ok, onError = error) } as VisibleContentRectsResultData).rects.size)
        assertNull(runOnMain { reader.fetchRectsForVisibleContent(null) })

        // After next, the old page object is outdated, and the request fails with ErrorType
        // VISIBLE_PAGE_OUTDATED.
        runOnMain { reader.next() }.getOrThrow()
        val stale = runOnMain { reader.fetchRectsForVisibleContent(right) }!!.exceptionOrNull() as TelnetroException
        assertEquals(ErrorType.VISIBLE_PAGE_OUTDATED, stale.errorType)
    }

    @Test
    fun pageProgressionTimelineFollowsTheLayoutAndAnswersLookups() {
        var recalculated: PageProgressionTimeline? = null
        // Adding the listener before any renderer means it hears the first recalculation: progress
        // 0.0 and 1.0, then the same timeline instance that pageProgressionTimeline returns.
        open(before = {
            reader.addOnPageProgressionTimelineEventListener(object : OnPageProgressionTimelineEventListener {
                override fun onPageProgressionTimelineRecalculated(timeline: PageProgressionTimeline?) { recalculated = timeline }
                override fun onPageProgressionTimelineRecalculating(progress: Double) { events.add("recalculating $progress") }
                override fun onPageProgressionTimelineVisibleRangeChanged(timeline: PageProgressionTimeline?) {
                    events.add("range ${timeline?.visibleTimelineRange?.start?.pageIndex}")
                }
            })
        })
        val timeline = reader.pageProgressionTimeline!!
        assertSame(timeline, recalculated)
        // Five pages: three in chapter 1 and two in chapter 2.
        assertEquals(5, timeline.totalNumberOfPages)
        // next makes page index 1 the start of the visible range, which is reported once.
        runOnMain { reader.next() }
        assertEquals(listOf("recalculating 0.0", "recalculating 1.0", "range 1"), events)

        // Index 2 is chapter 1's third page, starting at 200. Index 9 is past the five pages, so
        // the lookup gives null.
        assertEquals(epub.at(0, 200), runOnMain { timeline.fetchLocatorFromPageIndex(2) }.data())
        assertNull(runOnMain { timeline.fetchLocatorFromPageIndex(9) }.data())
        // Index 4 is chapter 2's second page, from 100 to 142. Offset 121 is 21 of its 42
        // characters, a fraction of 0.5. That position converts back to the same locator.
        assertEquals(PageProgressionTimelinePositionData(0.5, 4), runOnMain { timeline.fetchPositionFromLocator(epub.at(1, 121)) }.data())
        assertEquals(epub.at(1, 121), callback { ok, error -> timeline.fetchLocatorFromPosition(PageProgressionTimelinePositionData(0.5, 4), ok, error) })
    }
}
