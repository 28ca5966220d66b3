/*
 * Declares a page progression timeline: its type, its page count and an optional visible range,
 * plus three lookups. These convert a page index or a timeline position into a locator, and a
 * locator back into a position. Every lookup is offered as a callback pair and as a suspending
 * call returning TelnetroResult.
 */
package com.telnetro.readingsystem.base

import app.locator.SimpleLocatorData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Each fetch comes in two forms, callback based and suspending, which take the same arguments.
 * A lookup that finds nothing gives null.
 */
interface PageProgressionTimeline {
   val timelineType: PageProgressionTimelineType
   val totalNumberOfPages: Int
   /**
    * This is nullable here, whereas PageProgressionTimelineData requires a range.
    */
   val visibleTimelineRange: PageProgressionTimelineRangeData?

   fun fetchLocatorFromPageIndex(pageIndex: Int, onSuccess: (SimpleLocatorData?) -> Unit, onError: (TelnetroException) -> Unit)
   /**
    * Failure is carried inside TelnetroResult instead of the onError callback.
    */
   suspend fun fetchLocatorFromPageIndex(pageIndex: Int): TelnetroResult<SimpleLocatorData?>
   fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData, onSuccess: (SimpleLocatorData?) -> Unit, onError: (TelnetroException) -> Unit)
   suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): TelnetroResult<SimpleLocatorData?>
   fun fetchPositionFromLocator(locator: SimpleLocatorData, onSuccess: (PageProgressionTimelinePositionData?) -> Unit, onError: (TelnetroException) -> Unit)
   suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): TelnetroResult<PageProgressionTimelinePositionData?>
}
