/*
 * Describes a sync media timeline: the segments and media objects it is built from, its
 * approximate total length, and conversions between a timeline position, a millisecond offset and
 * a reader locator. Offset conversion is synchronous. Each locator-based query comes in two forms,
 * one reporting through callbacks and one suspending and returning a TelnetroResult.
 */
package com.telnetro.readingsystem.base

import app.locator.SimpleLocatorData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException

interface SyncMediaTimeline {
    val syncMediaFormat: SyncMediaFormat
    val mediaObjects: List<SyncMediaObjectData>
    val segments: List<SyncMediaSegmentData>
    val approximateDurationMs: Int
    val readerPublicationDefaultLocatorUrl: String

    fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int
    /**
     * The result is nullable, so callers must handle an offset that maps to no position.
     */
    fun getTimelinePositionFromApproximateOffsetMs(approximateOffsetMs: Int): SyncMediaTimelinePositionData?
    fun fetchLocator(position: SyncMediaTimelinePositionData, onSuccess: (SimpleLocatorData?) -> Unit, onError: (TelnetroException) -> Unit)
    /**
     * The callback overloads report results through onSuccess or onError; the suspend overloads
     * below return the same results as a TelnetroResult.
     */
    fun fetchTimelinePosition(locator: SimpleLocatorData, onSuccess: (SyncMediaTimelinePositionData?) -> Unit, onError: (TelnetroException) -> Unit)
    fun fetchTimelineRange(locator: SimpleLocatorData, onSuccess: (SyncMediaTimelineRangeData?) -> Unit, onError: (TelnetroException) -> Unit)

    suspend fun fetchLocator(position: SyncMediaTimelinePositionData): TelnetroResult<SimpleLocatorData?>
    suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelinePositionData?>
    suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<SyncMediaTimelineRangeData?>
}
