/*
 * Presents an EPUB loaded in the engine and turns its operations into requests on the reader
 * publication channel. The callback methods end in launchWithCallbacks running a suspend overload,
 * and the suspend forms turn exceptions into TelnetroResult.Error. Each timeline request takes an
 * id from nextSequenceNumber and sends it with the spine indices of the chosen documents. The
 * timeline object is then built under that same id, and the progress callback kept under the id is
 * removed. Option changes and timeline destruction go out as one-way notifications through send.
 */
package app.reader

import app.channel.CacheHandler
import app.channel.ReaderPublicationHandler
import app.channel.SyncMediaChannel
import app.channel.TtsSynthesizerRegistry
import app.coroutines.launchWithCallbacks
import app.epub.EpubPublicationData
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.EpubPublicationMetadata
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.MediaOverlaySyncMediaTimelineConfiguration
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.ReaderPublicationHasNoSyncMediaException
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * An EPUB loaded in the engine. Its resources are read through [resourceProvider].
 */
class EpubReaderPublicationImpl(
    response: LoadResult,
    options: EpubReaderPublicationOptions,
    resourceProvider: ResourceProvider,
    publicationChannel: ReaderPublicationHandler,
    ttsChannel: TtsSynthesizerRegistry,
    syncMediaChannel: SyncMediaChannel,
    engine: ReadingSystemEngine,
    contentPositionTimelineChannel: CacheHandler
) : AbstractReaderPublication(
    readerPublicationResponse = response,
    readerPublicationChannel = publicationChannel,
    ttsChannel = ttsChannel,
    syncMediaChannel = syncMediaChannel,
    engine = engine,
    contentPositionTimelineChannel = contentPositionTimelineChannel
), EpubReaderPublication {

    override val resourceProvider: ResourceProvider = resourceProvider

    /**
     * Construction requires the response's publicationData to be EpubPublicationData; any other
     * subtype fails here with ClassCastException.
     */
    override val coverImageUrl: String = (response.publicationData as EpubPublicationData).coverImageUrl

    /**
     * Every assignment is pushed to the reader publication channel as SetEpubOptions.
     */
    override var options: EpubReaderPublicationOptions = options
        set(value) {
            // The field is set before sending, so the notification carries the new options.
            field = value
            publicationChannel.send(ReaderPublicationOutgoingNotification.SetEpubOptions(publicationId, field))
        }

    /**
     * Likewise, the source publication's metadata must be EpubPublicationMetadata, or construction
     * throws ClassCastException.
     */
    override val sourcePublicationMetadata: EpubPublicationMetadata = sourcePublication.metadata as EpubPublicationMetadata

    override fun fetchContentLocationFromHref(
        href: String,
        baseUrl: String?,
        successCallback: (ContentLocation) -> Unit,
        errorCallback: (TelnetroException) -> Unit
    ) {
        // The lambda's two-argument call resolves to the suspend overload below, not back to this
        // method.
        launchWithCallbacks(this, { fetchContentLocationFromHref(href, baseUrl) }, successCallback, errorCallback)
    }

    override suspend fun fetchContentLocationFromHref(href: String, baseUrl: String?): TelnetroResult<ContentLocation> =
        runCatching<TelnetroResult<ContentLocation>> {
            // The engine answers with a locator for the href and baseUrl, and getContentLocation
            // turns it into the returned location; any throw along the way becomes an Error.
            TelnetroResult.Success(getContentLocation(publicationChannel.fetchLocatorFromHref(publicationId, href, baseUrl).locator))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }

    override fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        successCallback: (ContentPositionTimeline) -> Unit,
        errorCallback: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit
    ) {
        // Same pattern: the lambda calls the three-argument suspend overload below.
        launchWithCallbacks(
            this,
            { createContentPositionTimeline(readerDocuments, options, progressCallback) },
            successCallback,
            errorCallback
        )
    }

    /**
     * Like the PDF twin: the timeline's id pairs the request with its progress callback, which is
     * dropped once the engine answered.
     */
    override suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        options: EpubContentPositionTimelineOptions,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<ContentPositionTimeline> {
        // One number serves as the engine's timeline id, the key of the progress callback and the
        // id of the returned timeline.
        val sequenceNumber = nextSequenceNumber()
        val result = runCatching<TelnetroResult<ContentPositionTimeline>> {
            // documentIndices are spine indices, in the order of readerDocuments.
            val response = publicationChannel.createEpubContentPositionTimeline(
                publicationId = publicationId,
                timelineId = sequenceNumber,
                documentIndices = readerDocuments.map { document -> document.indexInSpine },
                options = options,
                callback = progressCallback
            )
            // The returned timeline carries the engine's length, unit and serialized data,
            // together with the caller's documents and the shared timeline id.
            TelnetroResult.Success(
                SerializedContentPositionTimeline(
                    timelineId = sequenceNumber,
                    length = response.timelineLength,
                    readerDocuments = readerDocuments,
                    serializedData = response.serializedData,
                    unit = response.unit,
                    channel = contentPositionTimelineChannel
                )
            )
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
        // This runs on success and failure alike, because runCatching has already turned any
        // exception into a result.
        publicationChannel.removeCallback(sequenceNumber)
        return result
    }

    override fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: MediaOverlaySyncMediaTimelineConfiguration,
        successCallback: (SyncMediaTimeline) -> Unit,
        errorCallback: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit
    ) {
        // The lambda resolves to the suspend overload that takes a configuration.
        launchWithCallbacks(
            this,
            { createMediaOverlaySyncMediaTimeline(readerDocuments, config, progressCallback) },
            successCallback,
            errorCallback
        )
    }

    /**
     * Same as the overload above, with a default MediaOverlaySyncMediaTimelineConfiguration().
     */
    override fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        successCallback: (SyncMediaTimeline) -> Unit,
        errorCallback: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit
    ) {
        createMediaOverlaySyncMediaTimeline(
            readerDocuments,
            MediaOverlaySyncMediaTimelineConfiguration(),
            successCallback,
            errorCallback,
            progressCallback
        )
    }

    override suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: MediaOverlaySyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<SyncMediaTimeline> {
        // This check comes before a sequence number is taken, so a publication without EPUB media
        // overlays sends no request and spends no id.
        if (SyncMediaFormat.EPUB_MEDIA_OVERLAY !in availableSyncMediaFormats) return TelnetroResult.Error(ReaderPublicationHasNoSyncMediaException())
        val sequenceNumber = nextSequenceNumber()
        val result = runCatching<TelnetroResult<SyncMediaTimeline>> {
            val response = publicationChannel.createEpubSyncMediaTimeline(
                publicationId = publicationId,
                timelineId = sequenceNumber,
                documentIndices = readerDocuments.map { document -> document.indexInSpine },
                options = config,
                callback = progressCallback
            )
            // destroySyncMediaTimeline later reads this sequence number back as timelineId.
            TelnetroResult.Success(SyncMediaTimelineImpl(sequenceNumber, response.syncMediaTimelineData, syncMediaChannel))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
        // As above, the progress callback's entry is removed whether or not the request threw.
        publicationChannel.removeCallback(sequenceNumber)
        return result
    }

    /**
     * Suspend form with the default configuration.
     */
    override suspend fun createMediaOverlaySyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<SyncMediaTimeline> =
        createMediaOverlaySyncMediaTimeline(readerDocuments, MediaOverlaySyncMediaTimelineConfiguration(), progressCallback)

    override fun destroySyncMediaTimeline(syncMediaTimeline: SyncMediaTimeline) {
        // Only a SyncMediaTimelineImpl is accepted; any other SyncMediaTimeline throws
        // ClassCastException. The notification names the timeline by its id alone.
        publicationChannel.send(
            ReaderPublicationOutgoingNotification.DestroySyncMediaTimeline((syncMediaTimeline as SyncMediaTimelineImpl).timelineId)
        )
    }
}
