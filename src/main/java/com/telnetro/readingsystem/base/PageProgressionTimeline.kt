package com.telnetro.readingsystem.base

import callback.Callback
import locator.SimpleLocatorData

/**
 * Each fetch comes in two forms, callback based and suspending, which take the same arguments.
 */
interface PageProgressionTimeline {
   val timelineType: PageProgressionTimelineType
   val totalNumberOfPages: Int
   /**
    * Nullable here, though PageProgressionTimelineData requires a visible range.
    */
   val visibleTimelineRange: PageProgressionTimelineRangeData?

   fun fetchLocatorFromPageIndex(pageIndex: Int, onSuccess: Callback, onError: Callback)
   suspend fun fetchLocatorFromPageIndex(pageIndex: Int): SimpleLocatorData
   fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData, onSuccess: Callback, onError: Callback)
   suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): SimpleLocatorData
   fun fetchPositionFromLocator(locator: SimpleLocatorData, onSuccess: Callback, onError: Callback)
   suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): PageProgressionTimelinePositionData
}
