package app.reader

import app.channel.CacheHandler
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import doc.model.IntegerRange
import kotlin.coroutines.CoroutineContext
import app.coroutines.CoroutineBridge
import app.locator.SimpleLocatorData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Every lookup goes through channel, keyed by timelineId. length, readerDocuments, serializedData
 * and unit are only held and exposed, and none of them is checked against the channel's answers.
 */
internal class SerializedContentPositionTimeline(
    private val timelineId: Int,
    override val length: Int,
    override val readerDocuments: List<ReaderDocument>,
    override val serializedData: String,
    override val unit: ContentPositionTimelineUnit,
    private val channel: CacheHandler
) : ContentPositionTimeline, CoroutineScope {

    /**
     * The context is read again from Dispatchers.Main on each access rather than stored once. Callback
     * launches therefore run in whatever context that call returns at the time.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    // Callback variants run the suspending calls in this scope and report the result to the callbacks.
    override fun fetchLocator(
        timelinePosition: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // The lambda resolves to the suspending fetchLocator(timelinePosition) overload rather than
        // recursing into this one. Its Error result is expected to reach onError.
        CoroutineBridge.launchWithCallbacks(this, { fetchLocator(timelinePosition) }, onSuccess, onError)
    }

    override fun fetchLocatorAsRange(
        start: Int,
        end: Int,
        onSuccess: (SimpleLocatorData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        CoroutineBridge.launchWithCallbacks(this, { fetchLocatorAsRange(start, end) }, onSuccess, onError)
    }

    override fun fetchTimelinePosition(
        locator: SimpleLocatorData,
        onSuccess: (Int) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        CoroutineBridge.launchWithCallbacks(this, { fetchTimelinePosition(locator) }, onSuccess, onError)
    }

    override fun fetchTimelineRange(
        locator: SimpleLocatorData,
        onSuccess: (IntegerRange) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        CoroutineBridge.launchWithCallbacks(this, { fetchTimelineRange(locator) }, onSuccess, onError)
    }

    override fun intersectsLocator(
        locator: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        CoroutineBridge.launchWithCallbacks(this, { intersectsLocator(locator) }, onSuccess, onError)
    }

    override suspend fun fetchLocator(timelinePosition: Int): TelnetroResult<SimpleLocatorData> {
        // Any Throwable thrown by the channel, including cancellation of the calling coroutine, is
        // turned into TelnetroResult.Error. So these suspending variants report failure as a value
        // and never throw to the caller.
        return try {
            // timelineId is passed on every channel call and never added to the position here, so
            // the channel resolves positions within the timeline it names.
            TelnetroResult.Success(channel.fetchLocator(timelineId, timelinePosition))
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

    override suspend fun fetchLocatorAsRange(start: Int, end: Int): TelnetroResult<SimpleLocatorData> {
        return try {
            // start and end go to the channel unchanged. Their order and whether they fall within
            // length are not checked here.
            TelnetroResult.Success(channel.fetchLocatorAsRange(timelineId, start, end))
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

    override suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<Int> {
        return try {
            TelnetroResult.Success(channel.fetchTimelinePosition(timelineId, locator))
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

    override suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<IntegerRange> {
        return try {
            TelnetroResult.Success(channel.fetchTimelineRange(timelineId, locator))
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

    override suspend fun intersectsLocator(locator: SimpleLocatorData): TelnetroResult<Boolean> {
        return try {
            TelnetroResult.Success(channel.intersectsLocator(timelineId, locator))
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

}
