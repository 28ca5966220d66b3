/*
 * Contract for a publication opened for reading: it exposes its spine as ReaderDocuments, the
 * source publication and the timeline units and sync media formats it supports. Each asynchronous
 * operation comes in two forms, a suspend function returning a TelnetroResult and a callback form
 * taking onSuccess and onError. TTS timeline creation also reports progress through a Double
 * callback that defaults to doing nothing.
 */
package com.telnetro.readingsystem.base

import app.locator.SimpleLocatorData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException

interface ReaderPublication {
    val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>

    val availableSyncMediaFormats: List<SyncMediaFormat>

    val defaultLocatorUrl: String

    val sourcePublication: Publication

    val spine: List<ReaderDocument>

    /**
     * Builds a timeline from the given documents; failure comes back inside the TelnetroResult
     * rather than as a thrown exception.
     */
    suspend fun createTtsSyncMediaTimeline(readerDocuments: List<ReaderDocument>, config: TtsSyncMediaTimelineConfiguration, progressCallback: (Double) -> Unit = {  }): TelnetroResult<SyncMediaTimeline>

    /**
     * Callback form of the suspend function above; only one of onSuccess or onError is expected to
     * be called.
     */
    fun createTtsSyncMediaTimeline(readerDocuments: List<ReaderDocument>, config: TtsSyncMediaTimelineConfiguration, onSuccess: (SyncMediaTimeline) -> Unit, onError: (TelnetroException) -> Unit, progressCallback: (Double) -> Unit = {  })

    /**
     * Neither suspending nor wrapped in a result; a null return means no content location, and
     * callers must handle that case.
     */
    fun getContentLocation(locator: SimpleLocatorData): ContentLocation?

    suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigationData>

    fun fetchPublicationNavigation(onSuccess: (ReaderPublicationNavigationData) -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * Resource URL in, raw bytes out; the callback overload below follows the same
     * success-or-error pattern as the other pairs.
     */
    suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray>

    fun fetchResourceData(resourceUrl: String, onSuccess: (ByteArray) -> Unit, onError: (TelnetroException) -> Unit)
}
