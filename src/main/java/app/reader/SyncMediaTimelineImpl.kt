package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import app.channel.SyncMediaChannel
import app.coroutines.callback
import app.locator.SimpleLocatorData
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * [SyncMediaTimeline] whose fetch calls are routed through [channel] using [timelineId].
 */
public class SyncMediaTimelineImpl(
  val timelineId: Int,
  timelineData: SyncMediaTimelineData,
  private val channel: SyncMediaChannel
) : SyncMediaTimeline, CoroutineScope {
  override val syncMediaFormat: SyncMediaFormat = timelineData.syncMediaFormat
  override val approximateDurationMs: Int = timelineData.approximateDurationMs
  override val readerPublicationDefaultLocatorUrl: String? =
    timelineData.readerPublicationDefaultLocatorUrl
  override val mediaObjects = timelineData.mediaObjects
  /**
   * Copies the list, so later changes to timelineData.segments do not shift the offset arithmetic
   * below.
   */
  override val segments: List<SyncMediaSegmentData> = timelineData.segments.toMutableList()

  override val coroutineContext: CoroutineContext
    get() = yf.v0_2.c()

  /**
   * The callback variants delegate to the suspend overloads of the same name, which wrap channel
   * failures in a TelnetroResult.
   */
  override fun fetchLocator(
    position: SyncMediaTimelinePositionData,
    onSuccess: (SimpleLocatorData) -> Unit,
    onError: (TelnetroException) -> Unit
  ): Unit =
    callback({ fetchLocator(position) }, onSuccess, onError)

  override fun fetchTimelinePosition(
    locator: SimpleLocatorData,
    onSuccess: (SyncMediaTimelinePositionData?) -> Unit,
    onError: (TelnetroException) -> Unit
  ): Unit =
    callback({ fetchTimelinePosition(locator) }, onSuccess, onError)

  override fun fetchTimelineRange(
    locator: SimpleLocatorData,
    onSuccess: (SyncMediaTimelineRangeData?) -> Unit,
    onError: (TelnetroException) -> Unit
  ): Unit =
    callback({ fetchTimelineRange(locator) }, onSuccess, onError)

  /**
   * Any failure thrown by the channel, including coroutine cancellation, is returned as
   * TelnetroResult.Error rather than rethrown.
   */
  override suspend fun fetchLocator(position: SyncMediaTimelinePositionData): TelnetroResult<SimpleLocatorData> =
    try {
      TelnetroResult.Success(channel.fetchLocator(timelineId, position))
    } catch (t: Throwable) {
      TelnetroResult.Error(t.toTelnetroException())
    }

  override suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelinePositionData?> =
    try {
      TelnetroResult.Success(channel.fetchTimelinePosition(timelineId, locator))
    } catch (t: Throwable) {
      TelnetroResult.Error(t.toTelnetroException())
    }

  override suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelineRangeData?> =
    try {
      TelnetroResult.Success(channel.fetchTimelineRange(timelineId, locator))
    } catch (t: Throwable) {
      TelnetroResult.Error(t.toTelnetroException())
    }

  /**
   * Position 0 offset 0 maps to 0. A negative segment index clamps to 0 and an index past the last
   * segment clamps to the full duration. Otherwise the result is the sum of earlier segment
   * durations plus the in-segment offset, so segments 3000,2000 and position (1,500) give 3500.
   * The in-segment offset is not checked against its segment's length.
   */
  override fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int {
    if (position.segmentIndex < 0) return 0
    if (position.segmentIndex > segments.lastIndex) return approximateDurationMs

    var offsetMs = 0
    for (i in 0 until position.segmentIndex) offsetMs += segments[i].approximateDurationMs
    return offsetMs + position.offsetWithinSegmentMs
  }

  /**
   * Inverse of getApproximateOffsetMs. Zero or negative offsets map to (0,0). With segments
   * 3000,2000, an offset of 3500 gives (1,500), and exactly 3000 gives (1,0) because the
   * comparison is strict.
   */
  override fun getTimelinePositionFromApproximateOffsetMs(approximateOffsetMs: Int): SyncMediaTimelinePositionData {
    if (approximateOffsetMs <= 0) return SyncMediaTimelinePositionData(0, 0)

    var remaining = approximateOffsetMs
    segments.forEachIndexed { index, segment ->
      if (remaining < segment.approximateDurationMs) {
        return SyncMediaTimelinePositionData(index, remaining)
      }
      remaining -= segment.approximateDurationMs
    }

    // An offset at or beyond the summed durations yields an index one past the last segment, which
    // getApproximateOffsetMs maps back to approximateDurationMs.
    return SyncMediaTimelinePositionData(segments.size, 0)
  }
}
