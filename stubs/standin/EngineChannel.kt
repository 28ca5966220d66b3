// Engine stand-in (test classpath only): the READING_SYSTEM_ENGINE channel. It takes the licence
// configuration, loads publications by reading their bytes from the native side, and plays the
// licence server, which refuses every reading session (BLOCKED).
package standin

import app.epub.EpubPublicationData
import app.pdf.PdfPublicationData
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingRequest
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.exception.TelnetroException

class EngineChannel(private val engine: StandInEngine) : StandInChannel {
    override val channelId = NativeBridgeChannelId.READING_SYSTEM_ENGINE

    /** The configuration the native side sent, if any. */
    var configuration: ReadingSystemEngineOutgoingNotification.Configuration? = null
        private set

    override fun notification(message: ObjectNode) {
        when (message.get("type").asText()) {
            "IReadingSystemEngineConfigurationNotification" ->
                configuration = ReadingSystemEngineOutgoingNotification.Configuration.parse(message)
            "IReadingSystemEngineUnloadPublicationNotification" ->
                engine.publications.remove(ReadingSystemEngineOutgoingNotification.UnloadPublication.parse(message).publicationId)
            "IReadingSystemEngineCreateSyncMediaPlayerNotification", "IReadingSystemEngineDestroySyncMediaPlayerNotification" ->
                (engine.channels.getValue(NativeBridgeChannelId.SYNC_MEDIA_TIMELINE) as SyncMediaStandIn).playerNotification(message)
        }
    }

    override suspend fun request(message: ObjectNode): NativeBridgeMessage {
        if (configuration == null) throw TelnetroException("The engine is not configured")
        return when (message.get("type").asText()) {
            "IReadingSystemEngineLoadEpubRequest" -> {
                val load = ReadingSystemEngineOutgoingRequest.LoadEpub.parse(message)
                val bytes = StandInPublication.readSource(engine, load.publicationId, load.size)
                val entries = StandInPublication.unzip(bytes)
                val publication = StandInPublication.epub(engine, load.publicationId, StandInPublication.hash(bytes)) { entries[it] }
                startSession(load.readingSessionOptions)
                engine.publications[load.publicationId] = publication
                ReadingSystemEngineIncomingResponse.LoadEpub(publication.readerPublicationData, publication.publicationData as EpubPublicationData, load.publicationId)
            }
            "IReadingSystemEngineLoadPdfRequest" -> {
                val load = ReadingSystemEngineOutgoingRequest.LoadPdf.parse(message)
                val publication = StandInPublication.pdf(load.publicationId, StandInPublication.readSource(engine, load.publicationId, load.size))
                startSession(load.readingSessionOptions)
                engine.publications[load.publicationId] = publication
                ReadingSystemEngineIncomingResponse.LoadPdf(publication.readerPublicationData, publication.publicationData as PdfPublicationData, load.publicationId)
            }
            "IReadingSystemEngineLoadEpubWithResourceProviderRequest" -> {
                val load = ReadingSystemEngineOutgoingRequest.LoadEpubWithResourceProvider.parse(message)
                if (!configuration!!.webClientOptions.useNativeResourceProvider) throw TelnetroException("The native resource provider is not in use")
                val publication = ResourceProviderStandIn.loadEpub(engine, load.resourceProviderOptions.id, load.hashSignature)
                startSession(load.readingSessionOptions)
                engine.publications[publication.publicationId] = publication
                ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider(publication.readerPublicationData, publication.publicationData as EpubPublicationData, publication.publicationId,
                    publication.encryptionEntries)
            }
            else -> super.request(message)
        }
    }

    /**
     * The licence server refuses every session.
     */
    private fun startSession(options: ReadingSessionOptions) {
        val event = LicenseEngineEventData(
            _type = EngineEventDataType.LICENSE_READING_SESSION_BLOCKED,
            publicationToken = options.publicationToken ?: "",
            reason = "The licence server refused the reading session",
            userToken = options.userToken,
        )
        engine.notify(channelId, ReadingSystemEngineIncomingNotification.LicenseEvent(event))
    }
}
