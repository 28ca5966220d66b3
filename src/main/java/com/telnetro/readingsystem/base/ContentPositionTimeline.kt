package com.telnetro.readingsystem.base

import app.locator.SimpleLocatorData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import doc.model.IntegerRange

/**
 * An abstraction that represents a timeline of addressable content points in the content.
 */
interface ContentPositionTimeline {
  /**
   * The total amount of content positions in the timeline.
   */
  val length: Int

  /**
   * Get the list of reader documents indicating the document order
   */
  val readerDocuments: List<ReaderDocument>

  /**
   * The unit of the content position timeline.
   */
  val unit: ContentPositionTimelineUnit

  /**
   * Get the serialized data representation of this object.
   */
  val serializedData: String

  /**
   * Retrieve the locator that points to the start of the content position at `timelinePosition`.
   * The result is an error if there is no content position at that position.
   */
  suspend fun fetchLocator(timelinePosition: Int): TelnetroResult<SimpleLocatorData>

  fun fetchLocator(
      timelinePosition: Int,
      onSuccess: (SimpleLocatorData) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Retrieve a range locator to the range from the start of the `start` position to the end of the
   * `end` position.
   * The result is an error if either of the positions doesn't exist.
   */
  suspend fun fetchLocatorAsRange(start: Int, end: Int): TelnetroResult<SimpleLocatorData>

  fun fetchLocatorAsRange(
      start: Int,
      end: Int,
      onSuccess: (SimpleLocatorData) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Retrieve the content position that the locator points to.
   * The result is an error if locator does not point to a content position.
   */
  suspend fun fetchTimelinePosition(locator: SimpleLocatorData): TelnetroResult<Int>

  fun fetchTimelinePosition(
      locator: SimpleLocatorData,
      onSuccess: (Int) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Retrieve the range on the timeline that the locator points to.
   * The result is an error if locator does not point to any content position.
   */
  suspend fun fetchTimelineRange(locator: SimpleLocatorData): TelnetroResult<IntegerRange>

  fun fetchTimelineRange(
      locator: SimpleLocatorData,
      onSuccess: (IntegerRange) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Check if this content timeline intersects locator.
   * The result is an error if locator does not point to any content position.
   */
  suspend fun intersectsLocator(locator: SimpleLocatorData): TelnetroResult<Boolean>

  fun intersectsLocator(
      locator: SimpleLocatorData,
      onSuccess: (Boolean) -> Unit,
      onError: (TelnetroException) -> Unit
  )
}
