/*
 * Adapts a loaded publication to the ReaderPublication interface: it builds the source publication
 * and reader spine when constructed, then forwards each request to injected channels, keyed by
 * publicationId. Each operation comes in two forms: a suspend function returning a TelnetroResult,
 * and a callback form that runs the same suspend code through CoroutineBridge in this object's
 * scope. TTS timeline creation first checks format support and document ownership, then takes a
 * sequence number and registers the synthesizer. It then asks the publication channel to build the
 * timeline, initialises the synthesizer, removes that sequence number's callback and wraps the
 * data in a SyncMediaTimelineImpl.
 */
package app.reader

import app.channel.CacheHandler
import app.channel.ReaderPublicationHandler
import app.channel.SyncMediaChannel
import app.channel.TtsSynthesizerRegistry
import app.coroutines.CoroutineBridge
import app.locator.SimpleLocatorData
import app.publication.PublicationData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.Publication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.TtsSyncMediaTimelineConfiguration
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.ReaderPublicationHasNoSyncMediaException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Abstract base class for a reader publication.
 *
 * @property publicationId The ID of the publication.
 * @property publicationAccess How the engine reaches the publication's content.
 * @property publicationData The underlying publication data.
 * @property publicationChannel The channel for interacting with the reader publication.
 * @property syncMediaChannel The channel for synchronized media operations.
 * @property ttsChannel The TTS synthesizer registry.
 * @property readerPublicationData Data specific to the reader publication.
 * @property sourcePublication The underlying source publication.
 * @property spine The list of documents in the publication.
 * @property availableSyncMediaFormats The available formats for synchronized media.
 * @property defaultLocatorUrl The default URL for locating content.
 * @property availableContentPositionTimelineUnits The available units for the content position timeline.
 */
abstract class AbstractReaderPublication(
    val publicationId: Int,
    publicationAccess: PublicationAccess,
    engine: ReadingSystemEngine,
    publicationData: PublicationData,
    protected val publicationChannel: ReaderPublicationHandler,
    protected val syncMediaChannel: SyncMediaChannel,
    private val ttsChannel: TtsSynthesizerRegistry,
    readerPublicationData: ReaderPublicationData,
    protected val contentPositionTimelineChannel: CacheHandler,
) : ReaderPublication, CoroutineScope {

    val publicationAccess: PublicationAccess = publicationAccess
    val engine: ReadingSystemEngine = engine

    /**
     * Must stay declared before spine: Kotlin runs property initializers in declaration order, and
     * the spine initializer reads sourcePublication.spine.
     */
    override val sourcePublication: Publication = PublicationImpl(publicationData)

    /**
     * The reader spine is built from the publication's own data. Each entry is paired with the
     * source spine item at its sourceContentDocumentIndexInSpine.
     */
    override val spine: List<ReaderDocument> = readerPublicationData.spine.map { rawSpineDocument ->
        ReaderDocumentImpl(
            this,
            rawSpineDocument,
            sourcePublication.spine[rawSpineDocument.sourceContentDocumentIndexInSpine]
        )
    }

    override val availableSyncMediaFormats: List<SyncMediaFormat> = readerPublicationData.availableSyncMediaFormats

    override val defaultLocatorUrl: String = readerPublicationData.defaultLocatorUrl

    override val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit> =
        readerPublicationData.availableContentPositionTimelineUnits

    /**
     * Every coroutine launched with this object as its scope, including the callback variants
     * below, runs on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Unpacks a LoadResult into the primary constructor. Note that ttsChannel comes before
     * syncMediaChannel here but after it in the primary constructor, so the delegation call
     * reorders them.
     */
    constructor(
        readerPublicationResponse: LoadResult,
        readerPublicationChannel: ReaderPublicationHandler,
        ttsChannel: TtsSynthesizerRegistry,
        syncMediaChannel: SyncMediaChannel,
        engine: ReadingSystemEngine,
        contentPositionTimelineChannel: CacheHandler,
    ) : this(
        readerPublicationResponse.publicationId,
        readerPublicationResponse.publicationAccess,
        engine,
        readerPublicationResponse.publicationData,
        readerPublicationChannel,
        syncMediaChannel,
        ttsChannel,
        readerPublicationResponse.readerPublicationData,
        contentPositionTimelineChannel
    )

    protected suspend fun createTtsSyncMediaTimelineSuspend(
        readerDocuments: List<ReaderDocument>,
        configuration: TtsSyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<SyncMediaTimeline> {
        // Returns before any document check, sequence number or synthesizer registration when the
        // publication does not offer CONTENT_BLOCK_TTS.
        if (SyncMediaFormat.CONTENT_BLOCK_TTS !in availableSyncMediaFormats) return TelnetroResult.Error(ReaderPublicationHasNoSyncMediaException())
        // Every document must belong to this publication; this is checked before a sequence number is taken.
        val documentIndices = readerDocuments.map { readerDocument ->
            if (readerDocument.readerPublication != this) {
                // map is inline, so this return leaves the whole method at the first foreign
                // document, not just the lambda.
                return TelnetroResult.Error(InvalidReaderPublicationException())
            }

            // Indices keep the order of readerDocuments; an empty list gives empty indices and
            // creation still goes ahead.
            readerDocument.indexInSpine
        }

        val sequenceNumber = nextSequenceNumber()
        val response = try {
            // Only a ReaderViewAnnotationLayerImpl layer provides an index. Any other layer type, or no
            // highlight layer at all, passes null.
            val annotationLayerIndex = (configuration.highlightLayer as? ReaderViewAnnotationLayerImpl)?.layerIndex
            // The synthesizer is registered before the timeline is built, so the same id reaches
            // both the channel call and the forwarder below.
            val ttsSynthesizerId = ttsChannel.registerSynthesizer(configuration.ttsSynthesizer)
            val syncMediaTimeline = publicationChannel.createTtsSyncMediaTimeline(
                sequenceNumber = sequenceNumber,
                publicationId = publicationId,
                documentIndices = documentIndices,
                annotationLayerIndex = annotationLayerIndex,
                ttsSynthesizerId = ttsSynthesizerId,
                rendererOptions = configuration.rendererOptions,
                contentTransformOptions = configuration.contentTransformOptions,
                progressCallback = progressCallback
            )

            // Runs only after the channel returns a timeline; if registration or creation throws,
            // init is never called.
            configuration.ttsSynthesizer.init(TtsCallbackForwarder(ttsSynthesizerId, ttsChannel))

            TelnetroResult.Success(syncMediaTimeline)
        } catch (throwable: Throwable) {
            // Catches any Throwable from registration, creation or init, so the sequence number is
            // still released below.
            TelnetroResult.Error(throwable.toTelnetroException())
        }

        // Runs on success and on error alike, since both paths leave the try block with a value.
        publicationChannel.removeCallback(sequenceNumber)
        // The sequence number becomes the timeline id. For example, sequence number 7 yields a
        // SyncMediaTimelineImpl with timelineId 7, which is bound to syncMediaChannel.
        return response.map { result ->
            SyncMediaTimelineImpl(
                timelineId = sequenceNumber,
                timelineData = result.syncMediaTimelineData,
                channel = syncMediaChannel
            )
        }
    }

    fun nextSequenceNumber(): Int {
        // Post-increment returns the current value, then advances it. If the counter holds 3, this
        // returns 3 and leaves 4. The counter lives outside this class, so its value is not reset
        // per publication.
        return SequenceCounter.value++
    }

    override suspend fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: TtsSyncMediaTimelineConfiguration,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<SyncMediaTimeline> {
        // Delegates straight to the protected implementation, so both overloads share one code
        // path.
        return createTtsSyncMediaTimelineSuspend(readerDocuments, config, progressCallback)
    }

    override fun getContentLocation(locator: SimpleLocatorData): ContentLocation {
        // A new ContentLocationImpl is built on each call; nothing is cached per locator.
        return ContentLocationImpl(locator, publicationChannel, this)
    }

    override suspend fun fetchPublicationNavigation(): TelnetroResult<ReaderPublicationNavigationData> {
        return loadPublicationNavigation()
    }

    override suspend fun fetchResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        return loadResourceData(resourceUrl)
    }

    override fun createTtsSyncMediaTimeline(
        readerDocuments: List<ReaderDocument>,
        config: TtsSyncMediaTimelineConfiguration,
        onSuccess: (SyncMediaTimeline) -> Unit,
        onError: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit
    ) {
        // Hands the suspend work and both callbacks to CoroutineBridge with this object as scope,
        // so it runs on Dispatchers.Main.
        CoroutineBridge.launchWithCallbacks(
            this,
            block = { createTtsSyncMediaTimelineSuspend(readerDocuments, config, progressCallback) },
            onSuccess = onSuccess,
            onError = onError
        )
    }

    override fun fetchPublicationNavigation(
        onSuccess: (ReaderPublicationNavigationData) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // The zero-argument call resolves to the suspend overload, which goes on to
        // loadPublicationNavigation.
        CoroutineBridge.launchWithCallbacks(this, { fetchPublicationNavigation() }, onSuccess, onError)
    }

    override fun fetchResourceData(
        resourceUrl: String,
        onSuccess: (ByteArray) -> Unit,
        onError: (TelnetroException) -> Unit
    ) {
        // The lambda calls the one-argument suspend overload, not this callback overload, so there
        // is no recursion.
        CoroutineBridge.launchWithCallbacks(this, { fetchResourceData(resourceUrl) }, onSuccess, onError)
    }

    suspend fun loadPublicationNavigation(): TelnetroResult<ReaderPublicationNavigationData> {
        // Any Throwable from the channel is turned into an Error result instead of escaping to the
        // caller.
        return try {
            TelnetroResult.Success(publicationChannel.fetchNavigation(publicationId))
        } catch (throwable: Throwable) {
            TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

    suspend fun loadResourceData(resourceUrl: String): TelnetroResult<ByteArray> {
        return try {
            // The resource is addressed by this publication's id together with resourceUrl; the
            // channel's bytes are returned unchanged inside Success.
            TelnetroResult.Success(publicationChannel.loadResourceBytes(publicationId, resourceUrl))
        } catch (throwable: Throwable) {
            return TelnetroResult.Error(throwable.toTelnetroException())
        }
    }

}
