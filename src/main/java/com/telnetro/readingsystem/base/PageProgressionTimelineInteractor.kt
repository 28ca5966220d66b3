/*
 * Internal suspending lookups between page index, timeline position and locator, returning
 * nullable values directly rather than through TelnetroResult.
 */
package com.telnetro.readingsystem.base

import app.locator.SimpleLocatorData

internal interface PageProgressionTimelineInteractor {
   suspend fun fetchLocatorFromPageIndex(pageIndex: Int): SimpleLocatorData?

   suspend fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData): SimpleLocatorData?

   suspend fun fetchPositionFromLocator(locator: SimpleLocatorData): PageProgressionTimelinePositionData?
}
