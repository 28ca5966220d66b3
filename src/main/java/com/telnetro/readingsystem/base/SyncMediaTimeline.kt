package com.telnetro.readingsystem.base

import app.locator.SimpleLocatorData

interface SyncMediaTimeline {
    val syncMediaFormat: SyncMediaFormat
    val mediaObjects: List<SyncMediaObjectData>
    val segments: List<SyncMediaSegmentData>
    val approximateDurationMs: Int
    val readerPublicationDefaultLocatorUrl: String

    /**
     * Converts a timeline position to an approximate millisecond offset from the start of the
     * timeline.
     */
    fun getApproximateOffsetMs(position: SyncMediaTimelinePositionData): Int
    /**
     * Returns null when the offset maps to no position.
     */
    fun getTimelinePositionFromApproximateOffsetMs(approximateOffsetMs: Int): SyncMediaTimelinePositionData?
    fun fetchLocator(position: SyncMediaTimelinePositionData, success: (SimpleLocatorData?) -> Unit, failure: (Throwable) -> Unit)
    /**
     * The callback overloads report results through success or failure; the suspend overloads
     * below return the same results directly.
     */
    fun fetchTimelinePosition(locator: SimpleLocatorData, success: (SyncMediaTimelinePositionData?) -> Unit, failure: (Throwable) -> Unit)
    fun fetchTimelineRange(locator: SimpleLocatorData, success: (SyncMediaTimelineRangeData?) -> Unit, failure: (Throwable) -> Unit)

    suspend fun fetchLocator(position: SyncMediaTimelinePositionData): SimpleLocatorData?
    suspend fun fetchTimelinePosition(locator: SimpleLocatorData): SyncMediaTimelinePositionData?
    suspend fun fetchTimelineRange(locator: SimpleLocatorData): SyncMediaTimelineRangeData?
}
