package com.telnetro.readingsystem.base

import app.locator.SimpleLocatorData

interface ReaderPublication {
    val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>

    val availableSyncMediaFormats: List<SyncMediaFormat>

    val defaultLocatorUrl: String

    val sourcePublication: Publication

    val spine: List<ReaderDocument>

    /**
     * The progress callback gets Double values and does nothing by default.
     */
    suspend fun createTtsSyncMediaTimeline(readerDocuments: List<ReaderDocument>, config: TtsSyncMediaTimelineConfiguration, progressCallback: (Double) -> Unit = {  }): SyncMediaTimeline

    /**
     * Callback form of the suspend function above; only one of successCallback or errorCallback is
     * expected to be called.
     */
    fun createTtsSyncMediaTimeline(readerDocuments: List<ReaderDocument>, config: TtsSyncMediaTimelineConfiguration, successCallback: (SyncMediaTimeline) -> Unit, errorCallback: (Throwable) -> Unit, progressCallback: (Double) -> Unit = {  })

    /**
     * Returns null when the locator cannot be resolved to a location in this publication.
     */
    fun getContentLocation(locator: SimpleLocatorData): ContentLocation?

    suspend fun fetchPublicationNavigation(): ReaderPublicationNavigationData

    fun fetchPublicationNavigation(successCallback: (ReaderPublicationNavigationData) -> Unit, errorCallback: (Throwable) -> Unit)

    suspend fun fetchResourceData(resourceUrl: String): ByteArray

    fun fetchResourceData(resourceUrl: String, successCallback: (ByteArray) -> Unit, errorCallback: (Throwable) -> Unit)
}
