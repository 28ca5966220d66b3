/*
 * Exposes a page-progression timeline to callers. Type, page count and visible range are read from
 * the current data snapshot, while every locator or position lookup goes to the interactor. Each
 * lookup has two forms. The suspend overload turns the interactor's answer, or anything it throws,
 * into a TelnetroResult. The callback overload hands that suspend overload, both callbacks and
 * this scope to launchWithCallbacks.
 */
package app.reader

import app.coroutines.launchWithCallbacks
import app.locator.SimpleLocatorData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineInteractor
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PageProgressionTimelineType
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Snapshot of a timeline held in data (the reader view updates its visible range); every fetch is
 * forwarded to the interactor, so the answers come from it and not from data.
 */
public class PageProgressionTimelineImpl internal constructor(
    internal var data: PageProgressionTimelineData,
    private val readerViewChannelInteractor: PageProgressionTimelineInteractor
) : CoroutineScope, PageProgressionTimeline {

    /**
     * A getter returning only Dispatchers.Main, with no Job, so work started in this scope runs on
     * the main dispatcher and is not bound to the lifetime of this object.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * These three getters read data on every access and keep no copy, so replacing data changes
     * their answers right away.
     */
    override val timelineType: PageProgressionTimelineType get() = data.timelineType

    override val totalNumberOfPages: Int get() = data.totalNumberOfPages

    override val visibleTimelineRange: PageProgressionTimelineRangeData get() = data.visibleTimelineRange

    override fun fetchLocatorFromPageIndex(
        pageIndex: Int,
        onSuccess: (SimpleLocatorData?) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // Inside the lambda the one-argument call resolves to the suspend overload below, not back
        // to this callback method.
        launchWithCallbacks(this, { fetchLocatorFromPageIndex(pageIndex) }, onSuccess, onError)
    }

    override fun fetchLocatorFromPosition(
        position: PageProgressionTimelinePositionData,
        onSuccess: (SimpleLocatorData?) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithCallbacks(this, { fetchLocatorFromPosition(position) }, onSuccess, onError)
    }

    override fun fetchPositionFromLocator(
        locator: SimpleLocatorData,
        onSuccess: (PageProgressionTimelinePositionData?) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        launchWithCallbacks(this, { fetchPositionFromLocator(locator) }, onSuccess, onError)
    }

    override suspend fun fetchLocatorFromPageIndex(pageIndex: Int): TelnetroResult<SimpleLocatorData?> {
        // Any throwable from the interactor, not only TelnetroException, becomes
        // TelnetroResult.Error, so callers get a result instead of an exception.
        return runCatching<TelnetroResult<SimpleLocatorData?>> {
            // A null locator from the interactor is still a Success, so callers must tell a
            // missing locator apart from an Error.
            TelnetroResult.Success(readerViewChannelInteractor.fetchLocatorFromPageIndex(pageIndex))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
    }

    override suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): TelnetroResult<SimpleLocatorData?> {
        // Same folding as the page-index lookup: a thrown failure becomes Error, and a null answer
        // stays Success(null).
        return runCatching<TelnetroResult<SimpleLocatorData?>> {
            TelnetroResult.Success(readerViewChannelInteractor.fetchLocatorFromPosition(position))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
    }

    /**
     * Same wrapping as the other fetches: one interactor call, with success or failure folded into
     * a TelnetroResult.
     */
    override suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): TelnetroResult<PageProgressionTimelinePositionData?> {
        return runCatching<TelnetroResult<PageProgressionTimelinePositionData?>> {
            TelnetroResult.Success(readerViewChannelInteractor.fetchPositionFromLocator(locator))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
    }
}
