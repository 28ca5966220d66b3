/*
 * Chooses the parser for each envelope the engine sends. parse switches first on the envelope
 * type, then on the channel, and hands the message node to that family's parse.
 * NativeBridge.receive calls it for success responses, notifications and requests. A pair not
 * listed here throws IOException, and what happens next depends on the envelope type. For a
 * success response, the pending request completes exceptionally. For a request, the failure is
 * answered as RESPONSE_ERROR. For a notification, the exception propagates out of receive.
 */
package app.channel

import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.BridgeReadyNotification
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import java.io.IOException

/**
 * Which message classes the engine may send, by envelope type and channel.
 */
internal object IncomingMessages {
    /**
     * Declared so Java callers see the checked IOException that unexpected throws.
     */
    @Throws(IOException::class)
    fun parse(envelopeType: NativeEnvelopeType, channelId: NativeBridgeChannelId, node: ObjectNode): NativeBridgeMessage =
        when (envelopeType) {
            // BRIDGE_READY and RESPONSE_ERROR ignore the channel and always parse into the same
            // class.
            NativeEnvelopeType.BRIDGE_READY -> BridgeReadyNotification.parse(node)
            NativeEnvelopeType.RESPONSE_ERROR -> NativeBridgeErrorResponse.parse(node)
            // Seven channels may carry success answers to native requests. A success on any other
            // channel, such as CONSOLE or TTS, throws.
            NativeEnvelopeType.RESPONSE_SUCCESS -> when (channelId) {
                NativeBridgeChannelId.READING_SYSTEM_ENGINE -> ReadingSystemEngineIncomingResponse.parse(node)
                NativeBridgeChannelId.RESOURCE_PROVIDER -> ResourceProviderIncomingResponse.parse(node)
                NativeBridgeChannelId.READER_PUBLICATION -> ReaderPublicationIncomingResponse.parse(node)
                NativeBridgeChannelId.CONTENT_POSITION_TIMELINE -> ContentPositionTimelineIncomingResponse.parse(node)
                NativeBridgeChannelId.READER_DOCUMENT_SEARCH -> SearchIncomingResponse.parse(node)
                NativeBridgeChannelId.SYNC_MEDIA_TIMELINE -> SyncMediaIncomingResponse.parse(node)
                NativeBridgeChannelId.VIEW -> ViewIncomingResponse.parse(node)
                else -> unexpected(envelopeType, channelId)
            }
            // Eight channels may carry notifications. A notification on CONTENT_POSITION_TIMELINE,
            // RESOURCE_PROVIDER or RANDOM_ACCESS_DATA_SOURCE, for example, throws.
            NativeEnvelopeType.NOTIFICATION -> when (channelId) {
                NativeBridgeChannelId.READING_SYSTEM_ENGINE -> ReadingSystemEngineIncomingNotification.parse(node)
                NativeBridgeChannelId.READER_PUBLICATION -> ReaderPublicationIncomingNotification.parse(node)
                NativeBridgeChannelId.VIEW -> ViewIncomingNotification.parse(node)
                NativeBridgeChannelId.ANNOTATION_LAYER -> AnnotationLayerIncomingNotification.parse(node)
                NativeBridgeChannelId.READER_DOCUMENT_SEARCH -> SearchIncomingNotification.parse(node)
                NativeBridgeChannelId.CONSOLE -> ConsoleNotification.parse(node)
                NativeBridgeChannelId.TTS -> TtsIncomingNotification.parse(node)
                NativeBridgeChannelId.SYNC_MEDIA_TIMELINE -> SyncMediaIncomingNotification.parse(node)
                else -> unexpected(envelopeType, channelId)
            }
            // The engine may ask the native side for something on only these two channels. A
            // byte-range fetch for a handler such as BookmarkHandler is one example. The node is
            // parsed before the handler's handleRequest runs, so a bad request is answered as
            // RESPONSE_ERROR without reaching the handler.
            NativeEnvelopeType.REQUEST -> when (channelId) {
                NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE -> RandomAccessDataSourceIncomingRequest.parse(node)
                NativeBridgeChannelId.READER_PUBLICATION -> ReaderPublicationIncomingRequest.parse(node)
                else -> unexpected(envelopeType, channelId)
            }
        }

    /**
     * Returning Nothing lets each else branch type-check as a NativeBridgeMessage. The message
     * names both the envelope type and the channel that were refused.
     */
    private fun unexpected(envelopeType: NativeEnvelopeType, channelId: NativeBridgeChannelId): Nothing =
        throw IOException("JsonParser: No $envelopeType messages are expected on channel $channelId")
}
