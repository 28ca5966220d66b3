package com.telnetro.readingsystem.base

import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * The publication represents the actual content source and provides methods to access the content and
 * other information about a publication.
 */
interface EpubReaderPublication : ReaderPublication {

    /**
     * URL to the publication's cover image.
     */
    val coverImageUrl: String

    /**
     * Options used when the publication was opened; declared var, so assigning new options is
     * allowed through this interface.
     */
    var options: EpubReaderPublicationOptions

    /**
     * Retrieve the metadata of the source publication.
     */
    val sourcePublicationMetadata: EpubPublicationMetadata

    /**
     * Returns a `ResourceProvider` that can be used to access the resources of the publication.
     */
    val resourceProvider: ResourceProvider

    /**
     * Fetch a `ContentLocation` given an EPUB href. An EPUB href is typically a relative path
     * to e.g. a resource, optionally with a fragment part after a hash (`#`).
     */
    fun fetchContentLocationFromHref(
        href: String,
        baseUrl: String? = null,
        successCallback: (ContentLocation) -> Unit,
        errorCallback: (TelnetroException) -> Unit,
    )

    /**
     * Fetch a `ContentLocation` given an EPUB href. An EPUB href is typically a relative path
     * to e.g. a resource, optionally with a fragment part after a hash (`#`).
     */
    @JvmSynthetic
    suspend fun fetchContentLocationFromHref(href: String, baseUrl: String? = null): TelnetroResult<ContentLocation>

    fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions = EpubContentPositionTimelineOptions.Characters(),
        successCallback: (ContentPositionTimeline) -> Unit,
        errorCallback: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit = {},
    )

    /**
     * Coroutine form of the callback overload above, hidden from Java by JvmSynthetic; failures
     * come back as an Error result instead of through errorCallback.
     */
    @JvmSynthetic
    suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions = EpubContentPositionTimelineOptions.Characters(),
        progressCallback: (Double) -> Unit = {},
    ): TelnetroResult<ContentPositionTimeline>

    /**
     * Creates a sync media timeline, which can map between text and audio in the publication's media overlay.
     */
    fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: MediaOverlaySyncMediaTimelineConfiguration,
        successCallback: (SyncMediaTimeline) -> Unit,
        errorCallback: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit = {},
    )

    /**
     * Creates a sync media timeline, which can map between text and audio in the publication's media overlay.
     */
    fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        successCallback: (SyncMediaTimeline) -> Unit,
        errorCallback: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit = {},
    )

    /**
     * Creates a sync media timeline, which can map between text and audio in the publication's media overlay.
     */
    @JvmSynthetic
    suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: MediaOverlaySyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit = {},
    ): TelnetroResult<SyncMediaTimeline>

    /**
     * Creates a sync media timeline, which can map between text and audio in the publication's media overlay.
     */
    @JvmSynthetic
    suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: (Double) -> Unit = {},
    ): TelnetroResult<SyncMediaTimeline>

    /**
     * Destroys the given sync media timeline.
     */
    fun destroySyncMediaTimeline(
        syncMediaTimeline: SyncMediaTimeline,
    )
}
