package com.telnetro.readingsystem.base

import app.locator.SimpleLocatorData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Every query has two forms: a suspend function and a callback form. In the callback form,
 * failures arrive as TelnetroException through onError.
 */
interface ContentLocation {
  /**
   * The content location locator data
   */
  val locator: SimpleLocatorData

  /**
   * Retrieve the `ReaderDocument`s contained within this `Range`
   * If the Range is collapsed, only the currently active reader document is returned
   */
  suspend fun fetchReaderDocuments(): TelnetroResult<List<ReaderDocument>>

  /**
   * Callback form of the suspend fetchReaderDocuments above. The list is passed to onSuccess and
   * failures go to onError.
   */
  fun fetchReaderDocuments(
      onSuccess: (List<ReaderDocument>) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Retrieve the navigation item references for this location
   * @param [options] Options for the retrieval, see [FetchNavigationItemReferencesOptions]
   */
  suspend fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions): TelnetroResult<FetchNavigationItemReferencesResultData>

  /**
   * Options are required in both forms, and there is no default.
   */
  fun fetchNavigationItemReferences(
      options: FetchNavigationItemReferencesOptions,
      onSuccess: (FetchNavigationItemReferencesResultData) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Returns true if this location comes before `otherLocation` in the package.
   * If either document could not be found, the result is an error.
   */
  suspend fun isBefore(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

  fun isBefore(
      otherLocation: SimpleLocatorData,
      onSuccess: (Boolean) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Returns true if this location comes after `otherLocation` in the package.
   * If either document could not be found, the result is an error.
   */
  suspend fun isAfter(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

  fun isAfter(
      otherLocation: SimpleLocatorData,
      onSuccess: (Boolean) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Returns true if this location is equal to `otherLocation`.
   */
  suspend fun equalsLocator(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

  fun equalsLocator(
      otherLocation: SimpleLocatorData,
      onSuccess: (Boolean) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Returns true if this range contains the location `otherLocation`.
   * If the document being tested against could not be found, the result is an error.
   */
  suspend fun contains(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

  fun contains(
      otherLocation: SimpleLocatorData,
      onSuccess: (Boolean) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Checks whether this range partially or completely overlaps with `otherLocation`.
   */
  suspend fun intersects(otherLocation: SimpleLocatorData): TelnetroResult<Boolean>

  fun intersects(
      otherLocation: SimpleLocatorData,
      onSuccess: (Boolean) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  /**
   * Returns a new range that starts at this locator and ends at `endLocation`
   */
  suspend fun createRangeTo(endLocation: SimpleLocatorData): TelnetroResult<ContentLocation>

  fun createRangeTo(
      endLocation: SimpleLocatorData,
      onSuccess: (ContentLocation) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  suspend fun collapseToStart(): TelnetroResult<ContentLocation>

  fun collapseToStart(
      onSuccess: (ContentLocation) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  suspend fun collapseToEnd(): TelnetroResult<ContentLocation>

  fun collapseToEnd(
      onSuccess: (ContentLocation) -> Unit,
      onError: (TelnetroException) -> Unit
  )

  val contentResolver: ContentLocationContentResolver
}
