/*
 * Drives the reading-system engine over its native bridge channel. Each load method turns a
 * publication request and a load configuration into an engine request, suspends on the reply,
 * casts it to the matching response type and wraps it in a LoadResult. The EPUB and PDF requests
 * carry only the data source size, not its content. configure sends the one-way configuration
 * notification, and handleNotification passes incoming licence events to the inherited interactor.
 * engineInteractor is a separate field that only bindInteractor writes.
 */
package app.channel

import app.reader.LoadResult
import app.reader.PublicationAccess.PublicationRequest
import app.reader.PublicationAccess.ResourceRequest
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.readingsystemengine.NativeResourceProviderOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingRequest
import com.telnetro.nativebridge.message.readingsystemengine.WebClientOptions
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import com.telnetro.readingsystem.base.TelnetroReaderFramework

class ReadingEngineHandler : OutgoingChannel() {

    /**
     * Declared lateinit, so reading it before bindInteractor has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var engineInteractor: EngineInteractor
    /**
     * This is a getter rather than a stored value, but it yields the same constant that the load
     * methods pass explicitly to send.
     */
    override val channelId: NativeBridgeChannelId
        get() = NativeBridgeChannelId.READING_SYSTEM_ENGINE

    suspend fun loadEpub(
        request: PublicationRequest,
        config: EpubRandomAccessDataSourceLoadConfig,
    ): LoadResult {
        // Only the size of the data source is sent, and the encryption methods go as their name
        // strings. The cast throws ClassCastException if the reply is any other response type.
        val response = outgoing.send(
            ReadingSystemEngineOutgoingRequest.LoadEpub(
                request.publicationId,
                config.publicationDataSource.size,
                config.encryptionMethods.map { it.name },
                config.readerPublicationOptions,
                config.readingSessionOptions,
                config.zipResourceProviderOptions
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadEpub
        return LoadResult(request = request, response)
    }


    suspend fun loadPdf(
        request: PublicationRequest,
        config: PdfRandomAccessDataSourceLoadConfig
    ): LoadResult {
        // Reads the config through getter calls. The options go in the order session, publication,
        // reader publication, which matches loadPdfPublication. A reply of another type fails the
        // cast.
        val response = outgoing.send(
            ReadingSystemEngineOutgoingRequest.LoadPdf(
                request.publicationId,
                config.getPublicationDataSource().size,
                config.getReadingSessionOptions(),
                config.getPublicationOptions(),
                config.getReaderPublicationOptions()
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadPdf
        return LoadResult(request = request, response)
    }


    suspend fun loadEpubPublication(
        request: PublicationRequest,
        epub: PublicationLoadConfiguration.Epub
    ): LoadResult {
        // Builds the same LoadEpub request as loadEpub, but takes the size and options directly
        // from a PublicationLoadConfiguration.Epub instead of a random-access data source config.
        val response = outgoing.send(
            ReadingSystemEngineOutgoingRequest.LoadEpub(
                request.publicationId,
                epub.size,
                epub.encryptionMethods.map { it.name },
                epub.readerPublicationOptions,
                epub.readingSessionOptions,
                epub.zipResourceProviderOptions
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadEpub
        return LoadResult(request = request, response)
    }


    suspend fun loadPdfPublication(
        request: PublicationRequest,
        pdf: PublicationLoadConfiguration.Pdf
    ): LoadResult {
        // This is the PDF counterpart of loadEpubPublication, and the request is shaped exactly as
        // in loadPdf.
        val response = outgoing.send(
            ReadingSystemEngineOutgoingRequest.LoadPdf(
                request.publicationId,
                pdf.size,
                pdf.readingSessionOptions,
                pdf.publicationOptions,
                pdf.readerPublicationOptions,
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadPdf
        return LoadResult(
            request = request,
            response
        )
    }


    suspend fun loadEpubWithResourceProvider(
        request: ResourceRequest,
        config: EpubResourceProviderLoadConfig
    ): LoadResult {
        // Here the resource manifest, not a size, describes the content. The reply must be the
        // matching LoadEpubWithResourceProvider response, or the cast throws.
        val response = outgoing.send(
            ReadingSystemEngineOutgoingRequest.LoadEpubWithResourceProvider(
                config.readerPublicationOptions,
                config.readingSessionOptions,
                NativeResourceProviderOptions(
                    request.publicationId,
                    config.resourceProvider.resourceManifest,
                    true,
                    false
                ),
                config.hashSignature,
                false
            ),
            NativeBridgeChannelId.READING_SYSTEM_ENGINE
        ).await() as ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider
        // Unlike the other loads, the reply is unpacked field by field, and the result's id is the
        // publication id the engine returns rather than one read from the request.
        return LoadResult(
            id = response.publicationId,
            request = request,
            readerPublication = response.readerPublication,
            publication = response.publication,
            encryptionEntries = response.xmlEncryptionEntries
        )
    }



    /**
     * This is a one-way notification, so no reply is awaited. Touch events for iOS are always
     * turned off; the web client options are the framework's useNativeResourceProvider and
     * diagnosticsEnabled settings.
     */
    fun configure(licenseOptions: ReadingSystemEngineLicenseOptions) {
        sendNotification(
            ReadingSystemEngineOutgoingNotification.Configuration(
                licenseOptions = licenseOptions,
                useTouchEventsOnIos = false,
                webClientOptions = WebClientOptions(TelnetroReaderFramework.useNativeResourceProvider, TelnetroReaderFramework.diagnosticsEnabled)
            )
        )
    }

    /**
     * The engine's licence events go to the interactor, which hands them to the app's listeners.
     */
    override fun handleNotification(notification: NativeBridgeMessage) {
        // Any other notification is ignored, and a licence event is dropped while interactor is
        // null.
        if (notification is ReadingSystemEngineIncomingNotification.LicenseEvent) {
            interactor?.onLicenseEvent(notification.licenseEvent)
        }
    }

    fun bindInteractor(interactor: EngineInteractor) {
        engineInteractor = interactor
    }


}
