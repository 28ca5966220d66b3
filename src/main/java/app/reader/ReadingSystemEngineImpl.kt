/*
 * Turns the app's load, unload, player and listener calls into channel handler requests, and keeps
 * the native side's records of them. Every publication load goes through load. It takes an id from
 * nextPublicationId, stores the encryption methods, registers the data source or resource provider
 * under that id, runs the engine request, and records the result. A failure undoes all of this
 * through forget. The callback overloads run the suspending ones through launchWithCallbacks. The
 * reader view and search map publications to ids through idOf, and getMediaLocator finds sync
 * media players in a list by player id.
 */
package app.reader

import app.channel.ChannelHub
import app.reader.PublicationAccess.PublicationRequest
import app.zip.ZipResourceProviderOptions
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.base.EncryptionMethod
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ZipResourceProvider
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.exception.ApiKeyNotSetException
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import com.telnetro.readingsystem.search.ReaderDocumentSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.channel.ReaderInput
import kotlin.coroutines.CoroutineContext

/**
 * The engine of one TelnetroReadingSystemView: loads publications into the web engine through the
 * channel handlers, keeps them by id, and hands the engine's events on to the app.
 */
internal class ReadingSystemEngineImpl(private val hub: ChannelHub) : ReadingSystemEngine, ReaderInput, CoroutineScope {
    /**
     * The callback overloads launch on the main dispatcher, so their loads and their onSuccess and
     * onError callbacks run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * The LinkedHashMap keeps insertion order, and a publication is inserted when its load
     * completes, so getReaderPublications lists publications in the order their loads finished.
     */
    private val publications = LinkedHashMap<Int, ReaderPublication>()
    /** The app's encryption methods of each EPUB, from the start of its load on. */
    private val encryptionMethods = HashMap<Int, List<EncryptionMethod>>()
    /**
     * Kept in the order added. A listener added twice is called twice per event, and remove drops
     * one occurrence.
     */
    private val licenseListeners = ArrayList<OnLicenseEventListener>()
    /**
     * Publication ids and the temporary ids of createZipResourceProvider both come from this
     * counter, so they never collide in the data source handler. The counter only grows, so an
     * unloaded publication's id is not handed out again.
     */
    private var nextPublicationId = 0
    /**
     * Set only after the options are sent, so configure can be retried while no API key is set.
     */
    private var configured = false

    /**
     * Sends the licence options to the engine once. The bridge holds it back, with everything sent
     * after it, until the engine page is ready.
     */
    fun configure() {
        if (configured) return
        // Without an API key nothing is sent and configured stays false. A later call, from the
        // bridge's onReady or from requireLicense, tries again.
        val apiKey = LicenseConfig.apiKey ?: return
        // A null secret is replaced by an empty string, so only the key is required.
        hub.engineHandler.configure(ReadingSystemEngineLicenseOptions(apiKey, LicenseConfig.apiSecret ?: ""))
        configured = true
    }

    /**
     * Nothing is loaded before the app set its licence options.
     */
    private fun requireLicense() {
        // This throws before any id is taken or handler registered, so an unlicensed load leaves
        // no state behind.
        if (LicenseConfig.apiKey == null) throw ApiKeyNotSetException()
        configure()
    }

    /**
     * Gives the publication its id and makes its content reachable by the engine (its data source
     * or its resource provider), and its encryption methods, for the load; a failed load takes them back.
     */
    private suspend fun <A : PublicationAccess, T : ReaderPublication> load(access: (Int) -> A, methods: List<EncryptionMethod> = emptyList(), block: suspend (A) -> T): T {
        requireLicense()
        // The access factory receives the fresh id. For example, with nextPublicationId at 3 the
        // request carries id 3 and the counter moves on to 4.
        val request = access(nextPublicationId++)
        // Stored before block runs, so findEncryptionMethod can already answer during the load.
        // PDF loads pass no methods and store an empty list.
        encryptionMethods[request.publicationId] = methods
        // The content is registered before block, so it is reachable under the request's id while
        // the engine request runs.
        when (request) {
            is PublicationRequest -> hub.dataSourceHandler.register(request.publicationId, request.dataSource)
            is PublicationAccess.ResourceRequest -> hub.resourceProviderHandler.register(request.publicationId, request.resourceProvider)
        }
        return try {
            // The publication is recorded only after the engine load succeeds, so
            // getReaderPublications and idOf never see a half-loaded one.
            block(request).also { publications[request.publicationId] = it }
        } catch (e: Throwable) {
            // Removes the id's encryption methods and unregisters it from both handlers, then
            // rethrows, so the caller or onError sees the original failure.
            forget(request.publicationId)
            throw e
        }
    }

    private fun epub(result: LoadResult, options: EpubReaderPublicationOptions, resourceProvider: ResourceProvider) =
        EpubReaderPublicationImpl(
            result, options, resourceProvider,
            hub.readerPublicationHandler, hub.ttsHandler, hub.syncMediaHandler, this, hub.contentPositionTimelineHandler,
        )

    private fun pdf(result: LoadResult, options: PdfReaderPublicationOptions) =
        PdfReaderPublicationImpl(result, options, hub.readerPublicationHandler, hub.ttsHandler, hub.syncMediaHandler, this, hub.contentPositionTimelineHandler)

    /**
     * Serves both unload and a failed load. It unregisters the id from both handlers whichever
     * kind of access it had.
     */
    private fun forget(publicationId: Int) {
        publications.remove(publicationId)
        encryptionMethods.remove(publicationId)
        hub.dataSourceHandler.unregister(publicationId)
        hub.resourceProviderHandler.unregister(publicationId)
    }

    private fun <T> launchWithCallbacks(block: suspend () -> T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        launch {
            // runCatching routes any failure of block to onError, so an ApiKeyNotSetException from
            // requireLicense arrives through the callback instead of being thrown to the caller.
            val result = runCatching { block() }
            result.onSuccess(onSuccess).onFailure(onError)
        }
    }

    /**
     * The EPUB's resources are served to the app by a zip resource provider over the same data
     * source.
     */
    override suspend fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig): ReaderPublication =
        load({ PublicationRequest(it, config.publicationDataSource) }, config.encryptionMethods) { request ->
            val resourceProvider = createZipResourceProvider(config.publicationDataSource, config.zipResourceProviderOptions)
            // The zip provider is built before the engine load, under its own temporary id. The
            // publication's own id keeps the data source registered for the engine afterwards.
            epub(hub.engineHandler.loadEpub(request, config), config.readerPublicationOptions, resourceProvider)
        }

    override fun loadEpub(config: EpubRandomAccessDataSourceLoadConfig, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit) =
        launchWithCallbacks({ loadEpub(config) }, onSuccess, onError)

    /**
     * The engine reads the publication's resources through the WebView (ReaderWebViewClient), from
     * the provider registered under the publication's id before the load is sent.
     */
    override suspend fun loadEpub(config: EpubResourceProviderLoadConfig): ReaderPublication =
        load({ PublicationAccess.ResourceRequest(it, config.resourceProvider) }, config.encryptionMethods) { request ->
            epub(hub.engineHandler.loadEpubWithResourceProvider(request, config), config.readerPublicationOptions, config.resourceProvider)
        }

    override fun loadEpub(config: EpubResourceProviderLoadConfig, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit) =
        launchWithCallbacks({ loadEpub(config) }, onSuccess, onError)

    /**
     * PDF loads give load no encryption methods, so the default empty list is stored.
     */
    override suspend fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig): ReaderPublication =
        load({ PublicationRequest(it, config.getPublicationDataSource()) }) { request ->
            pdf(hub.engineHandler.loadPdf(request, config), config.getReaderPublicationOptions())
        }

    override fun loadPdf(config: PdfRandomAccessDataSourceLoadConfig, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit) =
        launchWithCallbacks({ loadPdf(config) }, onSuccess, onError)

    override fun loadPublication(config: PublicationLoadConfiguration.Epub, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit) =
        launchWithCallbacks({
            // Same steps as the data-source loadEpub, except that the engine request is
            // loadEpubPublication with the PublicationLoadConfiguration.
            load({ PublicationRequest(it, config.publicationDataSource) }, config.encryptionMethods) { request ->
                val resourceProvider = createZipResourceProvider(config.publicationDataSource, config.zipResourceProviderOptions)
                epub(hub.engineHandler.loadEpubPublication(request, config), config.readerPublicationOptions, resourceProvider)
            }
        }, onSuccess, onError)

    override fun loadPublication(config: PublicationLoadConfiguration.Pdf, onSuccess: (ReaderPublication) -> Unit, onError: (Throwable) -> Unit) =
        launchWithCallbacks({
            load({ PublicationRequest(it, config.publicationDataSource) }) { request ->
                pdf(hub.engineHandler.loadPdfPublication(request, config), config.readerPublicationOptions)
            }
        }, onSuccess, onError)

    /**
     * Returns a copy, so later loads or unloads do not change a list already handed out.
     */
    override fun getReaderPublications(): List<ReaderPublication> = publications.values.toList()

    override fun unloadPublication(publication: ReaderPublication) {
        // A publication that is not found, because it was never loaded here or is already
        // unloaded, is ignored. Unloading it twice therefore sends only one notification.
        val publicationId = idOf(publication) ?: return
        hub.engineHandler.send(ReadingSystemEngineOutgoingNotification.UnloadPublication(publicationId))
        forget(publicationId)
    }

    /**
     * Returns null when the id is unknown or no method has that name. If several methods share a
     * name, the first in the stored list wins.
     */
    override fun findEncryptionMethod(publicationId: Int, name: String) = encryptionMethods[publicationId]?.firstOrNull { it.name == name }

    /**
     * The id of a publication loaded in this engine; null for one that is not (any more).
     */
    private fun idOf(publication: ReaderPublication): Int? = publications.entries.firstOrNull { it.value == publication }?.key

    override fun addOnLicenseEventListener(listener: OnLicenseEventListener) {
        licenseListeners.add(listener)
    }

    override fun removeOnLicenseEventListener(listener: OnLicenseEventListener) {
        licenseListeners.remove(listener)
    }

    override fun onLicenseEvent(event: LicenseEngineEventData) {
        // Iterates over a copy, so a listener may add or remove listeners while being notified.
        // Event types other than the five session types reach no listener.
        licenseListeners.toList().forEach { listener ->
            when (event.type) {
                EngineEventDataType.LICENSE_READING_SESSION_STARTED -> listener.onLicenseReadingSessionStarted(event)
                EngineEventDataType.LICENSE_READING_SESSION_CONTINUED -> listener.onLicenseReadingSessionContinued(event)
                EngineEventDataType.LICENSE_READING_SESSION_PENDING -> listener.onLicenseReadingSessionPending(event)
                EngineEventDataType.LICENSE_READING_SESSION_OFFLINE -> listener.onLicenseReadingSessionOffline(event)
                EngineEventDataType.LICENSE_READING_SESSION_BLOCKED -> listener.onLicenseReadingSessionBlocked(event)
                else -> Unit
            }
        }
    }

    /**
     * The engine reads the archive's central directory through the data source, registered for
     * this request only; the provider then reads the entries from the data source itself.
     */
    override suspend fun createZipResourceProvider(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions): ZipResourceProvider {
        // This id is registered only while fetchZipArchiveInformation runs. The returned provider
        // reads from dataSource directly and needs no id.
        val sourceId = nextPublicationId++
        hub.dataSourceHandler.register(sourceId, dataSource)
        // finally unregisters the id on success and on failure alike, so a failed fetch leaves no
        // registration behind.
        try {
            val information = hub.resourceProviderHandler.fetchZipArchiveInformation(sourceId, dataSource.size, zipResourceProviderOptions)
            return ZipResourceProvider(dataSource, information, zipResourceProviderOptions.chunkCacheSize)
        } finally {
            hub.dataSourceHandler.unregister(sourceId)
        }
    }

    override fun createZipResourceProvider(dataSource: RandomAccessDataSource, zipResourceProviderOptions: ZipResourceProviderOptions, onSuccess: (ZipResourceProvider) -> Unit, onError: (Throwable) -> Unit) =
        launchWithCallbacks({ createZipResourceProvider(dataSource, zipResourceProviderOptions) }, onSuccess, onError)

    /**
     * Created on first use and given idOf, so it resolves only publications that are currently
     * recorded in publications.
     */
    private val readerView by lazy {
        ReaderViewImpl(hub.readerHandler, hub.highlightHandler, ::idOf)
    }

    override fun getReaderView(): ReaderView = readerView

    /**
     * The first notification creates the reader view if the app has not asked for it yet, so the
     * engine always has a view to deliver to.
     */
    override fun onViewNotification(notification: ViewIncomingNotification) = readerView.onNotification(notification)

    private val search by lazy { ReaderDocumentSearchImpl(hub.searchHandler, ::idOf) }

    override fun getReaderDocumentSearch(): ReaderDocumentSearch = search

    override fun onAgentReplaceAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int, items: List<SearchResultItem>) =
        search.replaceAgentAnnotations(agentId, publicationId, readerDocumentIndex, items)

    /**
     * Removing an agent's annotations is done as a replacement with an empty list.
     */
    override fun onAgentRemoveAnnotations(agentId: Int, publicationId: Int, readerDocumentIndex: Int) =
        search.replaceAgentAnnotations(agentId, publicationId, readerDocumentIndex, emptyList())

    private val syncMediaPlayers = ArrayList<SyncMediaPlayerImpl>()
    /**
     * Player ids have their own counter, separate from publication ids. A destroyed player's id is
     * not reused.
     */
    private var nextSyncMediaPlayerId = 0

    /**
     * The engine creates its player over the timeline's id; the player's calls and events go over
     * the sync media channel.
     */
    override fun createSyncMediaPlayer(timeline: SyncMediaTimeline, options: SyncMediaPlayerInitOptions): SyncMediaPlayer {
        // The player object is created before the engine is asked to create its counterpart under
        // the same playerId.
        val player = SyncMediaPlayerImpl(nextSyncMediaPlayerId++, timeline, hub.syncMediaHandler)
        // The timeline must be a SyncMediaTimelineImpl. Any other implementation makes the cast
        // throw a ClassCastException, and then the player is not added to the list.
        hub.engineHandler.send(
            ReadingSystemEngineOutgoingNotification.CreateSyncMediaPlayer(options, player.playerId, (timeline as SyncMediaTimelineImpl).timelineId)
        )
        syncMediaPlayers.add(player)
        return player
    }

    override fun destroySyncMediaPlayer(player: SyncMediaPlayer) {
        // Players not created here, or already destroyed, are ignored, so the destroy notification
        // goes out at most once per player.
        if (player !is SyncMediaPlayerImpl || !syncMediaPlayers.remove(player)) return
        hub.engineHandler.send(ReadingSystemEngineOutgoingNotification.DestroySyncMediaPlayer(player.playerId))
        // From here on the player drops its outgoing messages and ignores incoming notifications.
        player.destroyed = true
    }

    /**
     * Returns a copy, so creating or destroying players later does not change a list already
     * handed out.
     */
    override fun getSyncMediaPlayers(): List<SyncMediaPlayer> = syncMediaPlayers.toList()

    /**
     * The player the engine's sync media notification names.
     */
    override fun getMediaLocator(playerId: Int): MediaLocator? = syncMediaPlayers.firstOrNull { it.playerId == playerId }
}
