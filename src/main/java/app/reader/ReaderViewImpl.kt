/*
 * Mirrors one engine's reader view on the app side. Each setter stores its value and sends a VIEW
 * notification through the channel. Navigation, scrolling and rect queries become channel
 * requests, offered either as suspend functions returning Result or as callback variants launched
 * on the main dispatcher. Data comes back through onNotification: ModelStateDataChanged replaces
 * the cached state behind the read-only getters and overwrites the locally held flags and active
 * renderer id. Other incoming notifications fan out to the matching listener list. activeRenderer
 * resolves the engine's id against the locally registered renderers, so an id with no registered
 * renderer reads as null.
 */
package app.reader

import app.channel.HighlightHandler
import app.channel.ViewChannel
import app.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.NavigationAction
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReaderViewPageProgressionDirection
import com.telnetro.readingsystem.base.ReaderViewScrollStateData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.ReaderViewTransformManager
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import com.telnetro.readingsystem.base.VisiblePageData
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.VisiblePagesOutdatedException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.listener.OnActiveGestureTypeChangedListener
import com.telnetro.readingsystem.listener.OnActiveRendererChangedListener
import com.telnetro.readingsystem.listener.OnActiveTransformChangedListener
import com.telnetro.readingsystem.listener.OnCanPerformNavigationChangedListener
import com.telnetro.readingsystem.listener.OnKeyboardEventListener
import com.telnetro.readingsystem.listener.OnMediaElementEventListener
import com.telnetro.readingsystem.listener.OnMouseEventListener
import com.telnetro.readingsystem.listener.OnNavigationIntentEventListener
import com.telnetro.readingsystem.listener.OnNavigationStateChangedListener
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener
import com.telnetro.readingsystem.listener.OnPointerEventListener
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.telnetro.readingsystem.listener.OnRendererScrollEventListener
import com.telnetro.readingsystem.listener.OnRenderingStateChangedListener
import com.telnetro.readingsystem.listener.OnSelectionChangedListener
import com.telnetro.readingsystem.listener.OnSwipeNavigationGestureProgressChangedListener
import com.telnetro.readingsystem.listener.OnVisibleContentChangedListener
import doc.model.Length
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The reader view of one engine. Settings go to the engine as VIEW notifications and navigation as
 * VIEW requests; the state is the one the engine last reported (ModelStateDataChanged), and the
 * engine's VIEW notifications reach the listeners. [publicationIdOf] gives a loaded publication's id.
 */
internal class ReaderViewImpl(
    private val channel: ViewChannel,
    private val annotationChannel: HighlightHandler,
    private val publicationIdOf: (ReaderPublication) -> Int?,
) : ReaderView, CoroutineScope {
    /**
     * Every coroutine this scope launches runs on the main dispatcher, so the callbacks of the
     * callback-style navigation and rect methods are invoked on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Holds the last ModelStateDataChanged payload. It is null until the first one arrives, and
     * until then the derived getters fall back to false, null or an empty list.
     */
    private var state: ReaderViewStateData? = null
    /**
     * Holds the id and the resolved renderer from the previous state notification, so
     * onStateChanged can tell whether the active renderer changed and pass the old one to
     * listeners.
     */
    private var stateRendererId: Int? = null
    private var stateRenderer: Renderer? = null
    /**
     * Written both by the activeRenderer setter and by each state notification, so a locally
     * chosen renderer stands only until the engine reports its own id.
     */
    private var activeRendererId: Int? = null
    /**
     * Kept in registration order. addRenderer rejects duplicates by equality, and the
     * activeRenderer getter returns the first entry whose rendererId matches.
     */
    private val rendererList = ArrayList<Renderer>()
    /**
     * Replaced by a new object on each PageProgressionTimelineRecalculated and patched when only
     * the visible range moves. It is null before the first recalculation.
     */
    private var timeline: PageProgressionTimelineImpl? = null

    /**
     * These lists do no duplicate check, so a listener added twice hears each event twice, and one
     * remove drops only one entry. Dispatch iterates over toList() copies, so a listener may add
     * or remove listeners while it is being called.
     */
    private val keyboardListeners = ArrayList<OnKeyboardEventListener>()
    private val pointerListeners = ArrayList<OnPointerEventListener>()
    private val navigationStateListeners = ArrayList<OnNavigationStateChangedListener>()
    private val mediaElementListeners = ArrayList<OnMediaElementEventListener>()
    private val navigationIntentListeners = ArrayList<OnNavigationIntentEventListener>()
    private val timelineListeners = ArrayList<OnPageProgressionTimelineEventListener>()
    private val readingPositionListeners = ArrayList<OnReadingPositionChangedListener>()
    private val scrollListeners = ArrayList<OnRendererScrollEventListener>()
    private val renderingStateListeners = ArrayList<OnRenderingStateChangedListener>()
    private val visibleContentListeners = ArrayList<OnVisibleContentChangedListener>()
    private val selectionListeners = ArrayList<OnSelectionChangedListener>()
    private val activeRendererListeners = ArrayList<OnActiveRendererChangedListener>()
    private val activeTransformListeners = ArrayList<OnActiveTransformChangedListener>()
    private val swipeProgressListeners = ArrayList<OnSwipeNavigationGestureProgressChangedListener>()
    private val mouseListeners = ArrayList<OnMouseEventListener>()
    private val canPerformListeners = ArrayList<OnCanPerformNavigationChangedListener>()
    private val gestureTypeListeners = ArrayList<OnActiveGestureTypeChangedListener>()

    /**
     * Both read false before any state arrives, and onStateChanged also compares the first state
     * against false.
     */
    override val visibleContentRendering: Boolean get() = state?.visibleContentRendering ?: false
    override val offScreenContentRendering: Boolean get() = state?.offscreenContentRendering ?: false

    /**
     * Every document must belong to a loaded publication.
     */
    override var readerDocuments: List<ReaderDocument> = emptyList()
        set(value) {
            // All indexes are built before anything is stored. If one document's publication has
            // no id, InvalidReaderPublicationException is thrown and neither the field nor the
            // engine changes. Each entry pairs a publication id with a spine index: a document at
            // spine 3 of publication 7 becomes (7, 3).
            val indexes = value.map { document ->
                val publicationId = publicationIdOf(document.readerPublication) ?: throw InvalidReaderPublicationException()
                ReaderPublicationDocumentIndexes(publicationId, document.indexInSpine)
            }
            // Stores a copy, so later edits to a caller's mutable list do not change what the
            // getter returns.
            field = value.toList()
            channel.send(ViewOutgoingNotification.SetReaderDocuments(indexes))
        }

    /**
     * Setting it turns responsive renderer selection off.
     */
    override var activeRenderer: Renderer?
        get() = rendererList.firstOrNull { it.rendererId == activeRendererId }
        set(value) {
            // A null renderer sends a null id. Choosing a renderer by hand also clears the
            // responsive flag locally, and the engine learns of this only through the
            // SetActiveRenderer message.
            activeRendererId = value?.rendererId
            responsive = false
            channel.send(ViewOutgoingNotification.SetActiveRenderer(activeRendererId))
        }

    /**
     * Returns a snapshot that does not follow later addRenderer or removeRenderer calls.
     */
    override val renderers: List<Renderer> get() = rendererList.toList()
    override val visiblePages: List<VisiblePageData> get() = state?.visiblePages ?: emptyList()
    override val visibleRange: SimpleLocatorData? get() = state?.visibleRange
    override val scrollState: ReaderViewScrollStateData? get() = state?.scrollState
    override val transformManager: ReaderViewTransformManager = object : ReaderViewTransformManager {}

    /**
     * Only assignment sends anything, and the getter returns what was last assigned here, because
     * state notifications never overwrite it.
     */
    override var options: ReaderViewOptions = ReaderViewOptions()
        set(value) {
            field = value
            channel.send(ViewOutgoingNotification.SetViewOptions(value))
        }

    override var syncMediaPlayer: SyncMediaPlayer? = null
        set(value) {
            field = value
            // Accepts only a SyncMediaPlayerImpl or null. The engine knows the player only by
            // playerId, and null sends a null id.
            channel.send(ViewOutgoingNotification.SetSyncMediaPlayer((value as SyncMediaPlayerImpl?)?.playerId))
        }

    /**
     * These read straight from the last engine state. Before the first state, each flag reads
     * false and each position or action reads null.
     */
    override val readingPosition: SimpleLocatorData? get() = state?.readingPosition
    override val canPerformNext: Boolean get() = state?.canPerformNext ?: false
    override val canPerformPrevious: Boolean get() = state?.canPerformPrevious ?: false
    override val canPerformGoTo: Boolean get() = state?.canPerformGoTo ?: false
    override val atStart: Boolean get() = state?.atStart ?: false
    override val atEnd: Boolean get() = state?.atEnd ?: false
    override val activeNavigationAction: NavigationAction? get() = state?.activeNavigationAction
    override val activeGestureType: ReaderViewGestureType? get() = state?.activeGestureType

    // The settings below read back what was last set, or what the engine last reported.
    private var gestureTypes: List<ReaderViewGestureType> = emptyList()
    private var contentSelection = false
    private var scriptedContent = false
    /**
     * Also cleared by the activeRenderer setter whenever a renderer is picked by hand.
     */
    private var responsive = false

    /**
     * The list is kept as given and sent unchanged. The next state notification replaces it with
     * the engine's allowedGestureTypes.
     */
    override var allowedGestureTypes: List<ReaderViewGestureType>
        get() = gestureTypes
        set(value) {
            gestureTypes = value
            channel.send(ViewOutgoingNotification.SetAllowedGestureTypes(value))
        }

    /**
     * Read straight from the annotation handler, so layers that createAnnotationLayer and
     * destroyAnnotationLayer add or remove appear here without local bookkeeping.
     */
    override val annotationLayers: List<ReaderViewAnnotationLayer> get() = annotationChannel.layers

    override var contentSelectionEnabled: Boolean
        get() = contentSelection
        set(value) {
            contentSelection = value
            channel.send(ViewOutgoingNotification.SetContentSelectionEnabled(value))
        }

    override var scriptedContentDocumentEventHandlersEnabled: Boolean
        get() = scriptedContent
        set(value) {
            scriptedContent = value
            channel.send(ViewOutgoingNotification.SetContentDocumentEventHandlersEnabled(value))
        }

    /**
     * Unlike the three flags above, onStateChanged never overwrites this value, so it always reads
     * the last value set here.
     */
    override var refreshOnResizeEnabled: Boolean = false
        set(value) {
            field = value
            channel.send(ViewOutgoingNotification.SetRefreshOnResizeEnabled(value))
        }

    /**
     * Turning it off pins the active renderer.
     */
    override var responsiveRendererSelectionEnabled: Boolean
        get() = responsive
        set(value) {
            responsive = value
            // Turning it on sends SetResponsive. Turning it off sends no separate off message. It
            // re-sends SetActiveRenderer with the current id, possibly null, which pins whatever
            // renderer is active.
            channel.send(if (value) ViewOutgoingNotification.SetResponsive() else ViewOutgoingNotification.SetActiveRenderer(activeRendererId))
        }

    override val pageProgressionDirection: ReaderViewPageProgressionDirection? get() = state?.pageProgressionDirection
    override val pageProgressionTimeline: PageProgressionTimeline? get() = timeline

    /**
     * The set-content calls are one-way notifications. Nothing is stored locally, so none of them
     * can be read back.
     */
    override fun setContentOnLoading(content: String) = channel.send(ViewOutgoingNotification.SetContentOnLoading(content))

    override fun setContentOnLoadError(content: String, buttonText: String?) =
        channel.send(ViewOutgoingNotification.SetContentOnLoadError(content, buttonText))

    override fun setContentOnEmptyPage(content: String) = channel.send(ViewOutgoingNotification.SetContentOnEmptyPage(content))

    override fun setContentOnLicenseGracePeriodExpired(content: String) =
        channel.send(ViewOutgoingNotification.SetContentOnLicenseGracePeriodExpired(content))

    override fun setContentOnActiveRendererMissing(content: String) =
        channel.send(ViewOutgoingNotification.SetContentOnActiveRendererMissing(content))

    /**
     * Sends a one-way notification. triggerReflow is passed to the engine unchanged.
     */
    override fun refresh(triggerReflow: Boolean) = channel.send(ViewOutgoingNotification.Refresh(triggerReflow))

    /**
     * A failure becomes a failed Result holding a TelnetroException.
     */
    private suspend fun <T> request(block: suspend () -> T): Result<T> =
        try {
            // Runs block in the caller's coroutine and wraps its value in a successful Result.
            Result.success(block())
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than turned into a failure, so a cancelled caller
            // stops instead of receiving a failed Result.
            throw e
        } catch (e: Throwable) {
            // Every other throwable, including errors raised by the channel, is converted to the
            // library exception type. launchRequest relies on this conversion when it casts the
            // failure back.
            Result.failure(e.toTelnetroException())
        }

    private fun <T> launchRequest(block: suspend () -> T, onSuccess: (T) -> Unit, onError: (TelnetroException) -> Unit) {
        // The request runs on the main dispatcher, and the caller cannot await it. When it
        // completes, exactly one of onSuccess or onError runs. If the coroutine is cancelled,
        // neither runs.
        launch { request(block).fold(onSuccess) { onError(it as TelnetroException) } }
    }

    /**
     * The callback variants discard the locator that the request returns and call onNavigated with
     * no arguments. Only the suspend variants hand the locator back.
     */
    override fun next(onNavigated: () -> Unit, onError: (TelnetroException) -> Unit) =
        launchRequest({ channel.next() }, { onNavigated() }, onError)

    /**
     * Returns the channel's locator for the new position, or a failure converted by request.
     */
    override suspend fun next(): Result<SimpleLocatorData?> = request { channel.next() }

    override fun previous(onNavigated: () -> Unit, onError: (TelnetroException) -> Unit) =
        launchRequest({ channel.previous() }, { onNavigated() }, onError)

    override suspend fun previous(): Result<SimpleLocatorData?> = request { channel.previous() }

    override fun goTo(resourcePosition: SimpleLocatorData, onNavigated: () -> Unit, onError: (TelnetroException) -> Unit) =
        goTo(resourcePosition, null, onNavigated, onError)

    /**
     * A null options argument is replaced by a default ReaderViewGotoOptions before the request is
     * made.
     */
    override fun goTo(
        resourcePosition: SimpleLocatorData,
        options: ReaderViewGotoOptions?,
        onNavigated: () -> Unit,
        onError: (TelnetroException) -> Unit
    ) = launchRequest({ channel.goTo(resourcePosition, options ?: ReaderViewGotoOptions()) }, { onNavigated() }, onError)

    /**
     * Passes null options, which the overload below replaces with defaults.
     */
    override suspend fun goTo(resourcePosition: SimpleLocatorData): Result<SimpleLocatorData?> = goTo(resourcePosition, null)

    override suspend fun goTo(resourcePosition: SimpleLocatorData, options: ReaderViewGotoOptions?): Result<SimpleLocatorData?> =
        request { channel.goTo(resourcePosition, options ?: ReaderViewGotoOptions()) }

    /**
     * Like next, this callback variant ignores the returned locator.
     */
    override fun goToStart(onNavigated: () -> Unit, onError: (TelnetroException) -> Unit) =
        launchRequest({ channel.goToStart() }, { onNavigated() }, onError)

    override suspend fun goToStart(): Result<SimpleLocatorData?> = request { channel.goToStart() }

    /**
     * The callback variant ignores the returned locator. The suspend variant below returns it.
     */
    override fun focusOnReadingPosition(options: FocusOnReadingPositionOptions, onNavigated: () -> Unit, onError: (TelnetroException) -> Unit) =
        launchRequest({ channel.focusOnReadingPosition(options) }, { onNavigated() }, onError)

    override suspend fun focusOnReadingPosition(options: FocusOnReadingPositionOptions): Result<SimpleLocatorData?> =
        request { channel.focusOnReadingPosition(options) }

    /**
     * The callback receives the scrolled flag from the channel's result. The suspend variant below
     * drops the result and returns Unit.
     */
    override fun scrollBy(length: Length, onScrolled: (Boolean) -> Unit, onError: (TelnetroException) -> Unit) =
        launchRequest({ channel.scrollBy(length) }, { onScrolled(it.scrolled) }, onError)

    override suspend fun scrollBy(length: Length): Result<Unit> = request { channel.scrollBy(length); Unit }

    override fun addCustomCss(css: String) = channel.send(ViewOutgoingNotification.AddCustomCss(css))

    /**
     * [transform] is the media query under which the engine may select the renderer responsively.
     */
    override fun addRenderer(renderer: Renderer, transform: String?) {
        // A renderer already in the list is ignored, so adding it twice neither installs the
        // options hook again nor sends a second AddRenderer.
        if (renderer in rendererList) return
        rendererList.add(renderer)
        // From now on, each options change on the renderer re-sends its configuration.
        // removeRenderer clears this hook.
        renderer.onOptionsChanged = { channel.send(ViewOutgoingNotification.SetRendererOptions(it.configuration())) }
        // transform is forwarded with the renderer's configuration, as described in the comment
        // above the method.
        channel.send(ViewOutgoingNotification.AddRenderer(renderer.configuration(), transform))
    }

    override fun removeRenderer(renderer: Renderer) {
        // remove returns false for a renderer that was never added, so an unknown renderer sends
        // nothing.
        if (!rendererList.remove(renderer)) return
        // Clearing the hook stops a removed renderer from sending options for an id the engine has
        // been told to remove.
        renderer.onOptionsChanged = null
        channel.send(ViewOutgoingNotification.RemoveRenderer(renderer.rendererId))
    }

    /**
     * The layer's annotations and settings go over ANNOTATION_LAYER (HighlightHandler), once the
     * engine has the layer.
     */
    override fun createAnnotationLayer(): ReaderViewAnnotationLayer =
        annotationChannel.createLayer().also { channel.send(ViewOutgoingNotification.CreateAnnotationLayer(it.layerIndex)) }

    override fun destroyAnnotationLayer(annotationLayer: ReaderViewAnnotationLayer) {
        // Only layers of this module's implementation are accepted, and only when the handler
        // reports that it destroyed one. A foreign layer, or one already destroyed, sends nothing.
        if (annotationLayer is ReaderViewAnnotationLayerImpl && annotationChannel.destroyLayer(annotationLayer)) {
            channel.send(ViewOutgoingNotification.DestroyAnnotationLayer(annotationLayer.layerIndex))
        }
    }

    /**
     * Sends the four margins in left, top, right, bottom order, with no local copy.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) =
        channel.send(ViewOutgoingNotification.SetMargins(left, top, right, bottom))

    /**
     * Sends a one-way notification. The selection state itself is reported back later through
     * SelectionChanged.
     */
    override fun clearContentSelection() = channel.send(ViewOutgoingNotification.ClearContentSelection())

    override suspend fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData?,
        locator: SimpleLocatorData?,
        options: VisibleContentRectsOptions
    ): Result<VisibleContentRectsResultData>? {
        // A null page returns null rather than a failure. The callback variant turns that null
        // into an onError call.
        if (visiblePage == null) return null
        // The engine addresses pages by their position in the current visiblePages list, so the
        // page must still equal one of its entries. With three visible pages, the second one is
        // sent as index 1.
        val index = visiblePages.indexOf(visiblePage)
        // A page no longer in the list, because the state changed after the caller got it, fails
        // with VisiblePagesOutdatedException without asking the engine.
        if (index < 0) return Result.failure(VisiblePagesOutdatedException("The page is no longer visible"))
        // When no locator is given, the page's own rangeLocator is used.
        val result = request { channel.fetchVisibleContentRects(index, locator ?: visiblePage.rangeLocator, options) }
        // Rebuilds the Result from its value or its exception. A success whose value is null falls
        // through both branches and yields null, which the caller treats like a missing page.
        return result.getOrNull()?.let { Result.success(it) } ?: result.exceptionOrNull()?.let { Result.failure(it) }
    }

    /**
     * No rects (no page, or none from the engine) are reported to onError.
     */
    override fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData?,
        locator: SimpleLocatorData?,
        options: VisibleContentRectsOptions,
        onSuccess: (VisibleContentRectsResultData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Runs on the main dispatcher, so onSuccess and onError are called there.
        launch {
            val result = fetchRectsForVisibleContent(visiblePage, locator, options)
            // A null result becomes a generic exception passed to onError, so a caller always
            // hears back unless the coroutine is cancelled.
            if (result == null) onError(TelnetroException("No rects for the visible content"))
            else result.fold(onSuccess) { onError(it as TelnetroException) }
        }
    }

    /**
     * Takes the engine's state and events (VIEW notifications) and hands them to the listeners.
     */
    fun onNotification(notification: ViewIncomingNotification) {
        // Each branch works on a snapshot of its listener list, taken with toList(), so a listener
        // that removes itself does not disturb the loop. It still receives the current event.
        when (notification) {
            is ViewIncomingNotification.ModelStateDataChanged -> onStateChanged(notification)
            is ViewIncomingNotification.RendererScrollEvent -> scrollListeners.toList().forEach {
                // Scroll notifications carry only STARTED or CANCELED here. The end of a scroll
                // arrives as a separate RendererScrollEndedEvent that carries its own event data.
                when (notification.eventType) {
                    ViewRendererScrollEventNotificationEventType.STARTED -> it.onRendererScrollStarted()
                    ViewRendererScrollEventNotificationEventType.CANCELED -> it.onRendererScrollCanceled()
                }
            }
            is ViewIncomingNotification.RendererScrollEndedEvent -> scrollListeners.toList().forEach { it.onRendererScrollEnded(notification.event) }
            is ViewIncomingNotification.MediaElementEvent -> mediaElementListeners.toList().forEach {
                val event = notification.event
                // Only the listed media element types reach listeners, and any other type is
                // dropped for every listener.
                when (event.type) {
                    EngineEventDataType.MEDIA_ELEMENT_READY -> it.onMediaElementReady(event)
                    EngineEventDataType.MEDIA_ELEMENT_WAITING -> it.onMediaElementWaiting(event)
                    EngineEventDataType.MEDIA_ELEMENT_SEEKED -> it.onMediaElementSeeked(event)
                    EngineEventDataType.MEDIA_ELEMENT_PLAY -> it.onMediaElementPlay(event)
                    EngineEventDataType.MEDIA_ELEMENT_PAUSED -> it.onMediaElementPaused(event)
                    EngineEventDataType.MEDIA_ELEMENT_CURRENT_TIME_CHANGED -> it.onMediaElementCurrentTimeChanged(event)
                    EngineEventDataType.MEDIA_ELEMENT_INSIDE_VISIBLE_PAGES -> it.onMediaElementInsideVisiblePages(event)
                    EngineEventDataType.MEDIA_ELEMENT_OUTSIDE_VISIBLE_PAGES -> it.onMediaElementOutsideVisiblePages(event)
                    else -> Unit
                }
            }
            is ViewIncomingNotification.PointerEngineEvent -> pointerListeners.toList().forEach {
                val event = notification.pointerEngineEvent
                // Only the four pointer types are forwarded. Any other type reaches no listener.
                when (event.type) {
                    EngineEventDataType.POINTERDOWN -> it.onPointerDown(event)
                    EngineEventDataType.POINTERUP -> it.onPointerUp(event)
                    EngineEventDataType.POINTERMOVE -> it.onPointerMove(event)
                    EngineEventDataType.POINTERCANCEL -> it.onPointerCancel(event)
                    else -> Unit
                }
            }
            is ViewIncomingNotification.MouseEngineEvent ->
                if (notification.mouseEngineEvent.type == EngineEventDataType.CLICK) {
                    // Only CLICK is forwarded. Other mouse event types are dropped before the
                    // listener list is copied.
                    mouseListeners.toList().forEach { it.onClick(notification.mouseEngineEvent) }
                }
            is ViewIncomingNotification.SelectionChanged -> selectionListeners.toList().forEach { it.onSelectionChanged(notification.selectionChangedEvent) }
            is ViewIncomingNotification.NavigationIntent -> navigationIntentListeners.toList().forEach { it.onNavigationIntent(notification.navigationIntentEvent) }
            is ViewIncomingNotification.NavigationStartedEngineEvent ->
                navigationStateListeners.toList().forEach { it.onNavigationStarted(notification.navigationStartedEvent) }
            is ViewIncomingNotification.NavigationEndedEngineEvent ->
                navigationStateListeners.toList().forEach { it.onNavigationEnded(notification.navigationEndedEvent) }
            is ViewIncomingNotification.KeyboardEngineEvent -> keyboardListeners.toList().forEach {
                // Only KEYDOWN and KEYUP are forwarded. Any other type is dropped.
                when (notification.event.type) {
                    EngineEventDataType.KEYDOWN -> it.onKeyDown(notification.event)
                    EngineEventDataType.KEYUP -> it.onKeyUp(notification.event)
                    else -> Unit
                }
            }
            is ViewIncomingNotification.PageProgressionTimelineRecalculating ->
                timelineListeners.toList().forEach { it.onPageProgressionTimelineRecalculating(notification.progress) }
            is ViewIncomingNotification.PageProgressionTimelineRecalculated -> {
                // A new timeline object replaces the old one on each recalculation and is given
                // the channel. Listeners receive this new instance.
                timeline = PageProgressionTimelineImpl(notification.pageProgressionTimeline, channel)
                timelineListeners.toList().forEach { it.onPageProgressionTimelineRecalculated(timeline) }
            }
            is ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged -> {
                // Only the visible range is copied into the existing timeline's data. Before the
                // first recalculation the timeline is null, so nothing is patched and listeners
                // receive null.
                timeline?.let { it.data = it.data.copy(visibleTimelineRange = notification.visibleRange) }
                timelineListeners.toList().forEach { it.onPageProgressionTimelineVisibleRangeChanged(timeline) }
            }
            is ViewIncomingNotification.SwipeNavigationGestureProgress ->
                swipeProgressListeners.toList().forEach { it.onSwipeNavigationGestureProgressChanged(notification.event) }
            is ViewIncomingNotification.ActiveGestureTypeChanged -> gestureTypeListeners.toList().forEach { it.onActiveGestureTypeChanged(notification.event) }
        }
    }

    /**
     * Listeners hear of what the flags say changed, and of the renderer, navigation and rendering
     * states that differ from the last state.
     */
    private fun onStateChanged(changed: ViewIncomingNotification.ModelStateDataChanged) {
        // The previous state is kept only for the comparisons of capability and rendering flags
        // below.
        val previous = state
        val data = changed.viewData
        state = data
        // These overwrite the values the setters stored, so a setter's value reads back only until
        // the next state notification.
        gestureTypes = data.allowedGestureTypes
        contentSelection = data.contentSelectionEnabled
        scriptedContent = data.scriptedContentDocumentEventHandlersEnabled
        responsive = data.responsiveRendererSelectionEnabled
        // The old id and renderer are captured before the new id is written.
        val previousRendererId = stateRendererId
        val previousRenderer = stateRenderer
        stateRendererId = changed.activeRendererId
        activeRendererId = changed.activeRendererId
        // Looked up after activeRendererId is updated, so it names the renderer that is now
        // active, or null when that id is not registered.
        stateRenderer = activeRenderer

        // The engine's change flags gate these events. A flagged change whose position, range or
        // transform is null is not reported.
        if (changed.readingPositionChanged) data.readingPosition?.let { position ->
            readingPositionListeners.toList().forEach { it.onReadingPositionChanged(position) }
        }
        // Listeners receive the full new list of visible pages, not just the difference.
        if (changed.visiblePagesChanged) visibleContentListeners.toList().forEach { it.onVisiblePagesChanged(data.visiblePages) }
        if (changed.visibleRangeChanged) data.visibleRange?.let { range ->
            visibleContentListeners.toList().forEach { it.onVisibleRangeChanged(range) }
        }
        if (changed.activeTransformChanged) data.activeTransform?.let { transform ->
            activeTransformListeners.toList().forEach { it.onActiveTransformChanged(transform) }
        }
        // A renderer change is detected by comparing ids rather than by a flag. Going from id 2 to
        // id 5 calls listeners with (renderer 2, renderer 5), while a repeated id 5 calls nothing.
        if (previousRendererId != changed.activeRendererId) {
            activeRendererListeners.toList().forEach { it.onActiveRendererChanged(previousRenderer, activeRenderer) }
        }
        // Each capability is compared with the previous state, and a missing previous state counts
        // as false. On the first state only true values fire. A canPerformNext of true followed by
        // true again fires once.
        canPerformListeners.toList().forEach {
            if (data.canPerformNext != (previous?.canPerformNext ?: false)) it.onCanPerformNextChanged(data.canPerformNext)
            if (data.canPerformPrevious != (previous?.canPerformPrevious ?: false)) it.onCanPerformPreviousChanged(data.canPerformPrevious)
            if (data.canPerformGoTo != (previous?.canPerformGoTo ?: false)) it.onCanPerformGoToChanged(data.canPerformGoTo)
        }
        renderingStateListeners.toList().forEach {
            // A rise to true signals that rendering started, and a fall to false signals that it
            // finished. With no previous state, a first state reporting false fires nothing.
            if (data.visibleContentRendering != (previous?.visibleContentRendering ?: false)) {
                if (data.visibleContentRendering) it.onVisibleContentRendering() else it.onVisibleContentRendered()
            }
            if (data.offscreenContentRendering != (previous?.offscreenContentRendering ?: false)) {
                if (data.offscreenContentRendering) it.onOffscreenContentRendering() else it.onOffscreenContentRendered()
            }
        }
    }

    /**
     * These add and remove calls only edit the lists. They may be called from inside a listener
     * during dispatch, because dispatch iterates over copies.
     */
    override fun addOnKeyboardEventListener(listener: OnKeyboardEventListener) { keyboardListeners.add(listener) }
    override fun removeOnKeyboardEventListener(listener: OnKeyboardEventListener) { keyboardListeners.remove(listener) }
    override fun addOnPointerEventListener(listener: OnPointerEventListener) { pointerListeners.add(listener) }
    override fun removeOnPointerEventListener(listener: OnPointerEventListener) { pointerListeners.remove(listener) }
    override fun addOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) { navigationStateListeners.add(listener) }
    override fun removeOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener) { navigationStateListeners.remove(listener) }
    override fun addOnMediaElementEventListener(listener: OnMediaElementEventListener) { mediaElementListeners.add(listener) }
    override fun removeOnMediaElementEventListener(listener: OnMediaElementEventListener) { mediaElementListeners.remove(listener) }
    override fun addOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) { navigationIntentListeners.add(listener) }
    override fun removeOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener) { navigationIntentListeners.remove(listener) }
    override fun addOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) { timelineListeners.add(listener) }
    override fun removeOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener) { timelineListeners.remove(listener) }
    override fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) { readingPositionListeners.add(listener) }
    override fun removeOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) { readingPositionListeners.remove(listener) }
    override fun addOnRendererScrollEventListener(listener: OnRendererScrollEventListener) { scrollListeners.add(listener) }
    override fun removeOnRendererScrollEventListener(listener: OnRendererScrollEventListener) { scrollListeners.remove(listener) }
    override fun addOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) { renderingStateListeners.add(listener) }
    override fun removeOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener) { renderingStateListeners.remove(listener) }
    override fun addOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) { visibleContentListeners.add(listener) }
    override fun removeOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener) { visibleContentListeners.remove(listener) }
    override fun addOnSelectionChangedListener(listener: OnSelectionChangedListener) { selectionListeners.add(listener) }
    override fun removeOnSelectionChangedListener(listener: OnSelectionChangedListener) { selectionListeners.remove(listener) }
    override fun addOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) { activeRendererListeners.add(listener) }
    override fun removeOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener) { activeRendererListeners.remove(listener) }
    override fun addOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) { activeTransformListeners.add(listener) }
    override fun removeOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener) { activeTransformListeners.remove(listener) }
    override fun addOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener) { swipeProgressListeners.add(listener) }
    override fun removeOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener) { swipeProgressListeners.remove(listener) }
    override fun addOnMouseEventListener(listener: OnMouseEventListener) { mouseListeners.add(listener) }
    override fun removeOnMouseEventListener(listener: OnMouseEventListener) { mouseListeners.remove(listener) }
    override fun addOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) { canPerformListeners.add(listener) }
    override fun removeOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener) { canPerformListeners.remove(listener) }
    override fun addOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) { gestureTypeListeners.add(listener) }
    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    override fun removeOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener) { gestureTypeListeners.remove(listener) }
}
