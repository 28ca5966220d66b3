/*
 * Wraps one bridge channel for the reading engine. Each public suspend method builds an outgoing
 * request and sends it through channel() under this handler's channel id. It then awaits the
 * reply, casts it to the matching incoming response type, and sometimes returns just one field of
 * it. Traffic in the other direction comes through handleRequest, which answers decryption
 * requests, and handleNotification, which routes timeline-creation progress to callbacks. The
 * callbacks map is state shared by the create*Timeline methods, handleNotification and
 * removeCallback; resource bytes arrive as base64 chunks that loadResourceBytes and
 * readResourceStream append to one buffer until a chunk is marked done.
 */
package app.channel

import android.util.Base64

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingResponse
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.MediaOverlaySyncMediaTimelineConfiguration
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.exception.DecryptionFailException
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions

import app.locator.SimpleLocatorData

import syncmedia.ContentTransformOptions
import syncmedia.RendererOptions

import java.io.ByteArrayOutputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Sends reader-publication requests over the bridge and awaits the typed responses. Decryption
 * requests coming the other way are answered by the encryption method found through the interactor.
 * The dispatcher can be injected so tests can replace Dispatchers.IO.
 */
class ReaderPublicationHandler(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) : OutgoingChannel(), CoroutineScope {
    /**
     * Every send below passes this id alongside its request, so all replies and notifications for
     * this handler travel on the reader-publication channel.
     */
    override val channelId = NativeBridgeChannelId.READER_PUBLICATION
    /**
     * Parent job for the coroutineContext defined at the end of the class; it is created once per
     * handler instance.
     */
    private val job = Job()
    /**
     * Holds one progress callback per timeline id. Every create*Timeline method stores its callback
     * here before sending, and removeCallback drops it.
     */
    private val callbacks: MutableMap<Int, (Double) -> Unit> = LinkedHashMap()

    /**
     * The engine's requests on this channel are decryption requests.
     */
    override suspend fun handleRequest(request: NativeBridgeMessage): NativeBridgeMessage =
        decryptResource(request as ReaderPublicationIncomingRequest)

    /**
     * A timeline's creation progress goes to the callback stored under its id.
     */
    override fun handleNotification(notification: NativeBridgeMessage) {
        when (notification) {
            is ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress ->
                callbacks[notification.timelineId]?.invoke(notification.progress)
            is ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress ->
                callbacks[notification.syncMediaTimelineId]?.invoke(notification.progress)
        }
    }
    /**
     * Decodes the request's base64 payload, decrypts it with the encryption method found by
     * publication id and method name, and re-encodes the plaintext as base64. Any null along that
     * chain leaves result null: no interactor set, no method found, or decrypt returning null. A
     * null result becomes a DecryptionFailException instead of an empty response.
     */
    @Throws(DecryptionFailException::class)
    fun decryptResource(request: ReaderPublicationIncomingRequest): NativeBridgeMessage {
        val result = when (request) {
            is ReaderPublicationIncomingRequest.DecryptResource -> {
                // The safe calls short-circuit, so if no interactor or no method is found, the
                // payload is never even decoded.
                interactor?.findEncryptionMethod(request.publicationId, request.encryptionMethodName)
                    ?.decrypt(
                        Base64.decode(request.base64, Base64.NO_WRAP),
                        request.resourceMetadata,
                        request.xmlEncryptionInfo
                    )?.let {
                    // NO_WRAP on both sides keeps the base64 free of line breaks, the same form
                    // the request payload was decoded from.
                    ReaderPublicationOutgoingResponse.DecryptResource(Base64.encodeToString(it, Base64.NO_WRAP))
                }

            }
        }


        // Null here stands for every failure in the lookup chain, and the exception leaves through
        // handleRequest.
        return result ?: throw DecryptionFailException()

    }

    /**
     * Starts a text-to-speech sync media timeline whose id is sequenceNumber. Progress
     * notifications for that id reach progressCallback through handleNotification while this call
     * suspends on the response. The callback stays registered after the call returns, until
     * removeCallback is called.
     */
    suspend fun createTtsSyncMediaTimeline(
        sequenceNumber: Int,
        publicationId: Int,
        documentIndices: List<Int>,
        annotationLayerIndex: Int?,
        ttsSynthesizerId: Int,
        rendererOptions: RendererOptions,
        contentTransformOptions: ContentTransformOptions,
        progressCallback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline {
        // Callbacks are keyed by the new timeline's id, which its progress notifications carry.
        callbacks[sequenceNumber] = progressCallback

        // annotationLayerIndex may be null and is passed into the request as given.
        val message = ReaderPublicationOutgoingRequest.CreateTtsSyncMediaTimeline(
            sequenceNumber,
            publicationId,
            documentIndices,
            ttsSynthesizerId,
            annotationLayerIndex,
            rendererOptions,
            contentTransformOptions
        )

        // The cast expects the engine to reply with the matching response type; any other message
        // type throws ClassCastException here.
        return channel().send(message, channelId).await() as ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline
    }

    /**
     * Follows the same registration pattern as the TTS timeline: sequenceNumber is both the
     * callback key and the timeline id sent to the engine.
     */
    suspend fun createPdfContentPositionTimeline(
        sequenceNumber: Int,
        publicationId: Int,
        indexesInSpine: List<Int>,
        progressCallback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline {
        // The callback is stored before the send so a ContentPositionTimelineCreateProgress
        // arriving ahead of the response still finds it. A callback already stored under the same
        // id is replaced.
        callbacks[sequenceNumber] = progressCallback

        val message = ReaderPublicationOutgoingRequest.CreatePdfContentPositionTimeline(
            sequenceNumber,
            publicationId,
            indexesInSpine
        )

        return channel().send(message, channelId).await() as ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline
    }

    /**
     * Asks for the next chunk of an already opened stream; each call is one full round trip over
     * the bridge.
     */
    private suspend fun fetchResourceStreamNext(streamId: Int): ReaderPublicationIncomingResponse.ResourceStreamNext {
        val message = ReaderPublicationOutgoingRequest.ResourceStreamNext(streamId)
        return channel().send(message, channelId).await() as ReaderPublicationIncomingResponse.ResourceStreamNext
    }

    /**
     * Appends chunks to stream until a response has done set. The first chunk is fetched before
     * the loop and done is checked after writing, so the final chunk's data is kept. For example,
     * chunks A (not done), B (not done) and C (done) take three fetches and leave A, B and C in
     * order in stream.
     */
    suspend fun readResourceStream(streamId: Int, stream: ByteArrayOutputStream) {
        var response = fetchResourceStreamNext(streamId)
        while (true) {
            // Decoding and writing run on ioDispatcher, while each fetch runs on the caller's own
            // context.
            withContext(ioDispatcher) {
                // A chunk may carry no base64; it then writes nothing, but its done flag still
                // ends or continues the loop.
                val bytes = response.base64?.let { Base64.decode(it, Base64.NO_WRAP) }
                bytes?.let { stream.write(it) }
            }

            if (response.done) {
                break
            } else {
                response = fetchResourceStreamNext(streamId)
            }
        }
    }

    /**
     * Opens a stream for href and returns the whole resource as one array. The start response
     * already carries the first chunk, and readResourceStream fetches the rest only when that
     * chunk is not done, using the stream id it returned. A resource that fits in one chunk
     * therefore costs a single round trip.
     */
    suspend fun loadResourceBytes(publicationId: Int, href: String): ByteArray {
        val start = ReaderPublicationOutgoingRequest.ResourceStreamStart(publicationId, href)
        val response = channel().send(start, channelId).await() as ReaderPublicationIncomingResponse.ResourceStreamStart
        val bytes = ByteArrayOutputStream()

        withContext(ioDispatcher) {
            // Unlike the chunk loop, this decodes the start chunk's base64 with no null check.
            bytes.write(Base64.decode(response.base64, Base64.NO_WRAP))
        }

        if (!response.done) {
            readResourceStream(response.streamId, bytes)
        }

        return bytes.toByteArray()
    }

    /**
     * Passes the optional targetReadingOrderHref through as given and returns the whole response
     * object rather than one field of it.
     */
    suspend fun fetchLocatorFromHref(
        publicationId: Int,
        href: String,
        targetReadingOrderHref: String?
    ) = channel().send(
        ReaderPublicationOutgoingRequest.EpubFetchLocatorFromHref(
            publicationId,
            href,
            targetReadingOrderHref
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref

    /**
     * Unwraps the navigation data so callers never handle the response wrapper.
     */
    suspend fun fetchNavigation(publicationId: Int): ReaderPublicationNavigationData {
        val message = ReaderPublicationOutgoingRequest.Navigation(publicationId)
        val response = channel().send(message, channelId).await() as ReaderPublicationIncomingResponse.Navigation
        return response.publicationNavigation
    }

    /**
     * The request takes timelineId before publicationId, the reverse of this method's parameters.
     * Of options, only audioRendererOptions is sent.
     */
    suspend fun createEpubSyncMediaTimeline(
        publicationId: Int,
        timelineId: Int,
        documentIndices: List<Int>,
        options: MediaOverlaySyncMediaTimelineConfiguration,
        callback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline {
        // Keyed by timelineId, the id that SyncMediaTimelineCreateProgress notifications carry as
        // syncMediaTimelineId.
        callbacks[timelineId] = callback

        val message = ReaderPublicationOutgoingRequest.CreateEpubSyncMediaTimeline(
            timelineId,
            publicationId,
            documentIndices,
            options.audioRendererOptions
        )

        return channel().send(message, channelId).await() as ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline
    }

    /**
     * Mirrors the EPUB sync media method, but sends the whole options object, and its progress
     * arrives as ContentPositionTimelineCreateProgress.
     */
    suspend fun createEpubContentPositionTimeline(
        publicationId: Int,
        timelineId: Int,
        documentIndices: List<Int>,
        options: EpubContentPositionTimelineOptions,
        callback: (Double) -> Unit
    ): ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline {
        callbacks[timelineId] = callback
        val message = ReaderPublicationOutgoingRequest.CreateEpubContentPositionTimeline(
            timelineId,
            publicationId,
            documentIndices,
            options
        )
        return channel().send(message, channelId).await() as ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline
    }

    /**
     * Nothing here clears a callback on its own, so a timeline's entry stays until this is called.
     */
    fun removeCallback(timelineId: Int) {
        // Removing an id that has no entry does nothing. Notifications arriving for a removed id
        // are dropped by the safe call in handleNotification.
        callbacks.remove(timelineId)
    }
    //region Locator API

    suspend fun locationFetchReaderDocuments(
        publicationId: Int,
        locator: SimpleLocatorData
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationFetchReaderDocuments(publicationId, locator),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationFetchReaderDocuments).readerDocumentIndexes

    /**
     * Each locator method from here on has the same shape: send the publication id with its
     * locators, await, cast, and return one field. That field is readerDocumentIndexes for the
     * documents query and result everywhere else.
     */
    suspend fun locationCreateRange(
        publicationId: Int,
        locator: SimpleLocatorData, otherLocator: SimpleLocatorData
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationCreateRange(
            publicationId,
            locator,
            otherLocator
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.LocationCreateRange).result

    /**
     * Ordering is answered by the engine per request; this result is not derived locally from
     * locationIsBefore, or the reverse.
     */
    suspend fun locationIsAfter(
        publicationId: Int,
        firstLocator: SimpleLocatorData,
        secondLocator: SimpleLocatorData
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationIsAfter(
            publicationId,
            firstLocator, secondLocator
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.LocationIsAfter).result

    suspend fun locationIsBefore(
        publicationId: Int,
        firstLocator: SimpleLocatorData,
        secondLocator: SimpleLocatorData
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationIsBefore(
            publicationId,
            firstLocator, secondLocator
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.LocationIsBefore).result

    suspend fun locationIntersects(
        publicationId: Int,
        firstLocator: SimpleLocatorData,
        secondLocator: SimpleLocatorData
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationIntersects(
            publicationId,
            firstLocator, secondLocator
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.LocationIntersects).result

    suspend fun locationTextContent(
        publicationId: Int,
        locator: SimpleLocatorData
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationTextContent(publicationId, locator),
        channelId
    ).await() as ReaderPublicationIncomingResponse.LocationTextContent).result

    suspend fun locationEquals(
        publicationId: Int,
        thisLocator: SimpleLocatorData,
        otherLocator: SimpleLocatorData
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationEquals(
            publicationId,
            thisLocator, otherLocator
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.LocationEquals).result

    suspend fun locationCollapseToStart(publicationId: Int, sourceLocator: SimpleLocatorData) =
        (channel().send(
            ReaderPublicationOutgoingRequest.LocationCollapseToStart(
                publicationId,
                sourceLocator
            ), channelId
        ).await() as ReaderPublicationIncomingResponse.LocationCollapseToStart).result

    suspend fun locationCollapseToEnd(publicationId: Int, sourceLocator: SimpleLocatorData) =
        (channel().send(
            ReaderPublicationOutgoingRequest.LocationCollapseToEnd(
                publicationId,
                sourceLocator
            ), channelId
        ).await() as ReaderPublicationIncomingResponse.LocationCollapseToEnd).result

    suspend fun locationContains(
        publicationId: Int,
        firstLocator: SimpleLocatorData,
        secondLocator: SimpleLocatorData
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationContains(
            publicationId,
            firstLocator, secondLocator
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.LocationContains).result

    /**
     * maxCharacters is forwarded without any bounds check here.
     */
    suspend fun locationTextContentBefore(
        publicationId: Int,
        sourceLocator: SimpleLocatorData,
        maxCharacters: Int
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationTextContentBefore(
            publicationId,
            sourceLocator, maxCharacters
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.LocationTextContentBefore).result

    suspend fun locationTextContentAfter(
        publicationId: Int,
        referenceLocator: SimpleLocatorData,
        maxCharacters: Int
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.LocationTextContentAfter(
            publicationId,
            referenceLocator, maxCharacters
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.LocationTextContentAfter).result

    /**
     * Like the locator queries, this returns only the response's result field.
     */
    suspend fun fetchNavigationItemReferences(
        publicationId: Int, location: SimpleLocatorData,
        options: FetchNavigationItemReferencesOptions
    ) = (channel().send(
        ReaderPublicationOutgoingRequest.FetchNavigationItemReferences(
            publicationId,
            location,
            options
        ), channelId
    ).await() as ReaderPublicationIncomingResponse.FetchNavigationItemReferences).result

    /**
     * Combines the main dispatcher with job; the byte decoding above switches to ioDispatcher
     * through withContext instead.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Until this is called, decryptResource finds no encryption method and throws
     * DecryptionFailException for every request.
     */
    fun setInteractor(interactor: ReaderInput) {
        this.interactor = interactor
    }

    //endregion
}
