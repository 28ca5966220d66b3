package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.TelnetroException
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
import app.locator.SimpleLocatorData
import doc.model.Length

/**
 * Contract for a view that renders reader documents through registered renderers. Navigation calls
 * come in two forms: callback-based ones report through onNavigated or onError, and suspend ones
 * return a Result that carries either the resulting locator or the failure.
 */
interface ReaderView {
    /**
     * Read-only property that reflects whether the reader view is rendering visible content.
     */
    val visibleContentRendering: Boolean

    /**
     * Read-only property that reflects whether the reader view is rendering off-screen content.
     */
    val offScreenContentRendering: Boolean

    /**
     * Writable, so the document list can be replaced as a whole by assigning a new list.
     */
    var readerDocuments: List<ReaderDocument>

    /**
     * Null when there is no active renderer. setContentOnActiveRendererMissing supplies what is
     * shown in that case.
     */
    var activeRenderer: Renderer?

    /**
     * List of renderers currently registered among the reader view
     */
    val renderers: List<Renderer>

    /**
     * Pages currently visible. An entry can be passed to fetchRectsForVisibleContent.
     */
    val visiblePages: List<VisiblePageData>

    /**
     * Null until the engine has reported the view's state; likewise readingPosition, scrollState,
     * pageProgressionDirection and pageProgressionTimeline.
     */
    val visibleRange: SimpleLocatorData?

    val scrollState: ReaderViewScrollStateData?

    val transformManager: ReaderViewTransformManager

    var options: ReaderViewOptions

    /**
     * The [SyncMediaPlayer] instance attached to the reader view, or `null` if none.
     */
    var syncMediaPlayer: SyncMediaPlayer?

    /**
     * The current reading position presented in the reader view.
     */
    val readingPosition: SimpleLocatorData?

    /**
     * Whether there's a next page to browse to
     */
    val canPerformNext: Boolean

    /**
     * Whether there's a previous page to browse to
     */
    val canPerformPrevious: Boolean

    /**
     * Companion to canPerformNext and canPerformPrevious for the goTo calls.
     */
    val canPerformGoTo: Boolean

    val atStart: Boolean

    val atEnd: Boolean

    /**
     * Null when no navigation action is in progress.
     */
    val activeNavigationAction: NavigationAction?

    val activeGestureType: ReaderViewGestureType?

    /**
     * The gesture types that are allowed in the reader view
     */
    var allowedGestureTypes: List<ReaderViewGestureType>

    /**
     * The annotation layers created in the reader view
     */
    val annotationLayers: List<ReaderViewAnnotationLayer>

    /**
     * Whether users are allowed to select contents in the reader view
     */
    var contentSelectionEnabled: Boolean

    /**
     * Whether (true) or not (false) reading documents are allowed to execute scripted content
     * and to register event handlers in reading documents.
     */
    var scriptedContentDocumentEventHandlersEnabled: Boolean

    /**
     * If set to true, the view is refreshed and the content recalculated every time the size of the parent element changes.
     */
    var refreshOnResizeEnabled: Boolean

    /**
     * If set to true, the reader view selects the active renderer responsively.
     * If set to false, the active renderer is only changed when [activeRenderer] is explicitly set.
     */
    var responsiveRendererSelectionEnabled: Boolean

    /**
     * Read-only property that reflects the page progression direction used in the reader view.
     */
    val pageProgressionDirection: ReaderViewPageProgressionDirection?

    /**
     * Read-only property that reflects the active [PageProgressionTimeline].
     */
    val pageProgressionTimeline: PageProgressionTimeline?

    /**
     * Set the content to display while the initial loading is being executed
     * @param content Content as an HTML string
     */
    fun setContentOnLoading(content: String)

    /**
     * Set the content to show if there's an error in the initial loading.
     * @param content Content as an HTML string
     * @param buttonText Text of the button shown with it
     */
    fun setContentOnLoadError(content: String, buttonText: String?)

    /**
     * Set the content to show if there are no visible content
     * @param content Content as an HTML string
     */
    fun setContentOnEmptyPage(content: String)

    /**
     * Content shown once the license grace period has expired, in the same string form as the
     * other setContentOn methods.
     */
    fun setContentOnLicenseGracePeriodExpired(content: String)

    /**
     * Set the content to show if there's no active [Renderer] for the visible content.
     */
    fun setContentOnActiveRendererMissing(content: String)

    /**
     * This must be called when the size of the parent element changes.
     *
     * @param triggerReflow If set to true, recalculate the pages regardless of whether the reflow was determined to be necessary.
     */
    fun refresh(triggerReflow: Boolean = false)

    /**
     * Move to the next page in page progression order.
     */
    fun next(onNavigated: () -> Unit = { }, onError: (TelnetroException) -> Unit = { })

    /**
     * Suspend form of next. The Result value is nullable, so a successful navigation may still
     * yield no locator, and callers must handle null separately from failure.
     */
    suspend fun next(): Result<SimpleLocatorData?>

    /**
     * Move to the previous page in page progression order.
     */
    fun previous(onNavigated: () -> Unit = { }, onError: (TelnetroException) -> Unit = { })

    /**
     * Suspend form of previous, with the same nullable Result as the suspend next.
     */
    suspend  fun previous(): Result<SimpleLocatorData?>

    /**
     *  Move to a resource position in the reading order.
     */
    fun goTo(
        resourcePosition: SimpleLocatorData,
        onNavigated: () -> Unit = { },
        onError: (TelnetroException) -> Unit = { }
    )

    /**
     * Passing null for options has to be accepted by implementations, because the type declares it
     * nullable.
     */
    fun goTo(
        resourcePosition: SimpleLocatorData,
        options: ReaderViewGotoOptions?,
        onNavigated: () -> Unit = { },
        onError: (TelnetroException) -> Unit = { }
    )

    /**
     * Suspend form of goTo without options. A failure arrives as a failed Result instead of
     * through an onError callback.
     */
    suspend fun goTo(
        resourcePosition: SimpleLocatorData
    ): Result<SimpleLocatorData?>

    /**
     * Suspend form of goTo with options, which may be null.
     */
    suspend fun goTo(
        resourcePosition: SimpleLocatorData,
        options: ReaderViewGotoOptions?
    ): Result<SimpleLocatorData?>

    /**
     * Move to the first page of the reading order
     */
    fun goToStart(
        onNavigated: () -> Unit = { },
        onError: (TelnetroException) -> Unit = { }
    )

    /**
     * Suspend form of goToStart, returning the locator reached or a failed Result.
     */
    suspend fun goToStart(): Result<SimpleLocatorData?>

    /**
     * Move focus to the current reading position.
     */
    fun focusOnReadingPosition(
        options: FocusOnReadingPositionOptions,
        onNavigated: () -> Unit = { },
        onError: (TelnetroException) -> Unit = { }
    )

    /**
     * Suspend form of focusOnReadingPosition, returning the locator reached or a failed Result.
     */
    suspend fun focusOnReadingPosition(
        options: FocusOnReadingPositionOptions
    ): Result<SimpleLocatorData?>

    /**
     * Scroll the content by the given length.
     */
    fun scrollBy(
        length: Length,
        onScrolled: (Boolean) -> Unit = { },
        onError: (TelnetroException) -> Unit = { }
    )

    /**
     * Suspend form of scrollBy. The Boolean passed to onScrolled in the callback form has no
     * counterpart here, and success carries only Unit.
     */
    suspend fun scrollBy(length: Length): Result<Unit>

    /**
     * Inject custom CSS styles to the reading document
     *
     * @param css style rules.
     */
    fun addCustomCss(css: String)

    /**
     * Add a new Renderer to the rendering engine
     *
     * @param renderer
     * @param transform an optional media query rule under which the engine may select the renderer
     * responsively
     */
    fun addRenderer(
        renderer: Renderer,
        transform: String? = null
    )

    /**
     * Remove a renderer by its instance
     */
    fun removeRenderer(renderer: Renderer)

    /**
     * Every layer created here is expected to be released with destroyAnnotationLayer.
     */
    fun createAnnotationLayer(): ReaderViewAnnotationLayer

    /**
     * Counterpart of createAnnotationLayer.
     */
    fun destroyAnnotationLayer(annotationLayer: ReaderViewAnnotationLayer)

    /**
     * Every margin defaults to 0.
     */
    fun setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0)

    /**
     * Clear any selected content that may be in the ReaderView.
     */
    fun clearContentSelection()

    /**
     * The whole return type is nullable: null when there is no visiblePage or the engine has no
     * rects for it. A null locator stands for the whole page. A visiblePage that is no longer
     * visible fails with VisiblePagesOutdatedException.
     */
    suspend fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData?,
        locator: SimpleLocatorData? = null,
        options: VisibleContentRectsOptions = VisibleContentRectsOptions()
    ): Result<VisibleContentRectsResultData>?

    fun fetchRectsForVisibleContent(
        visiblePage: VisiblePageData?,
        locator: SimpleLocatorData? = null,
        options: VisibleContentRectsOptions = VisibleContentRectsOptions(),
        onSuccess: (VisibleContentRectsResultData) -> Unit,
        onError: (TelnetroException) -> Unit = { }
    )

    /* Events */

    /**
     * Register a listener for keyboard events.
     */
    fun addOnKeyboardEventListener(listener: OnKeyboardEventListener)

    /**
     * Removes a listener added with addOnKeyboardEventListener. The remaining remove methods
     * likewise undo their matching add calls.
     */
    fun removeOnKeyboardEventListener(listener: OnKeyboardEventListener)

    /**
     * Register a listener for pointer events.
     */
    fun addOnPointerEventListener(listener: OnPointerEventListener)

    /**
     * Removes a listener added with addOnPointerEventListener.
     */
    fun removeOnPointerEventListener(listener: OnPointerEventListener)

    /**
     * Register a listener for events describing the current state of the navigation actions
     */
    fun addOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener)

    /**
     * Removes a listener added with addOnNavigationStateChangedListener.
     */
    fun removeOnNavigationStateChangedListener(listener: OnNavigationStateChangedListener)

    /**
     * Register a listener for media element events.
     */
    fun addOnMediaElementEventListener(listener: OnMediaElementEventListener)

    /**
     * Removes a listener added with addOnMediaElementEventListener.
     */
    fun removeOnMediaElementEventListener(listener: OnMediaElementEventListener)

    /**
     * Register a listener for navigation intent events.
     */
    fun addOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener)

    fun removeOnNavigationIntentEventListener(listener: OnNavigationIntentEventListener)

    /**
     * Register a listener for events related to the page progression timeline.
     */
    fun addOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener)

    fun removeOnPageProgressionTimelineEventListener(listener: OnPageProgressionTimelineEventListener)

    /**
     * Register a listener for changes of the reading position.
     */
    fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener)

    fun removeOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener)

    /**
     * Register a listener for events related to scroll state changes
     */
    fun addOnRendererScrollEventListener(listener: OnRendererScrollEventListener)

    fun removeOnRendererScrollEventListener(listener: OnRendererScrollEventListener)

    /**
     * Register a listener for changes of the rendering state
     */
    fun addOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener)

    fun removeOnRenderingStateChangedListener(listener: OnRenderingStateChangedListener)

    /**
     * Set up a listener that is called when the visible content has changed in the reader view.
     */
    fun addOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener)

    fun removeOnVisibleContentChangedListener(listener: OnVisibleContentChangedListener)

    /**
     * Register a listener for changes of the selected content.
     */
    fun addOnSelectionChangedListener(listener: OnSelectionChangedListener)

    fun removeOnSelectionChangedListener(listener: OnSelectionChangedListener)

    /**
     * Register a listener for changes in the active [Renderer]
     */
    fun addOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener)

    fun removeOnActiveRendererChangedListener(listener: OnActiveRendererChangedListener)

    /**
     * Register a listener for changes in the active Transform
     */
    fun addOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener)

    fun removeOnActiveTransformChangedListener(listener: OnActiveTransformChangedListener)

    /**
     * Register a listener for the progress of swipe navigation gestures.
     */
    fun addOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener)

    fun removeOnSwipeNavigationGestureProgressChangedListener(listener: OnSwipeNavigationGestureProgressChangedListener)

    /**
     * Register a listener to mouse events.
     */
    fun addOnMouseEventListener(listener: OnMouseEventListener)

    fun removeOnMouseEventListener(listener: OnMouseEventListener)

    /**
     * Register a listener for canPerformNext and canPerformPrevious
     */
    fun addOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener)

    fun removeOnCanPerformNavigationChangedListener(listener: OnCanPerformNavigationChangedListener)

    /**
     * Register a listener for changes in the type of gesture that is being performed.
     */
    fun addOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener)

    fun removeOnActiveGestureTypeChangedListener(listener: OnActiveGestureTypeChangedListener)
}
