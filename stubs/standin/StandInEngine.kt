// Engine stand-in (test classpath only): the web engine's side of the bridge. It decodes the
// native side's envelopes with the project's own message classes, hands each to the stand-in
// channel of its channel id, and answers through the page's postMessage, the way the engine would.
package standin

import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.BridgeReadyNotification
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.StringWriter

/**
 * A channel of the stand-in engine: answers the native side's requests and takes its
 * notifications, each given as the message's JSON object (parse it with the message's class).
 */
interface StandInChannel {
    val channelId: NativeBridgeChannelId

    suspend fun request(message: ObjectNode): NativeBridgeMessage =
        throw TelnetroException("No request ${message.get("type")} on $channelId")

    fun notification(message: ObjectNode) {}
}

/**
 * [load] asks for a URL the way the page does, through the WebView's client (its request
 * interception).
 */
class StandInEngine(private val postMessage: (String) -> Unit, val load: (WebResourceRequest) -> WebResourceResponse?) {
    private val mapper = ObjectMapper()
    private val scope = MainScope()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pending = HashMap<Int, CompletableDeferred<ObjectNode>>()
    private var nextRequestId = 0

    /** Publications loaded into this engine, by publication id. */
    val publications = HashMap<Int, StandInPublication>()

    /** The channels this engine answers, one built by each of [channelFactories]. */
    val channels: Map<NativeBridgeChannelId, StandInChannel> =
        channelFactories.map { it(this) }.associateBy { it.channelId }

    /** Every message the native side sent, in order, as (channel, type). */
    val received = ArrayList<Pair<NativeBridgeChannelId, String>>()

    fun start() = send(NativeEnvelopeType.BRIDGE_READY, NativeBridgeChannelId.READING_SYSTEM_ENGINE, null, BridgeReadyNotification())

    fun destroy() = scope.cancel()

    fun receive(script: String) {
        val json = script.removePrefix("window.telnetroBridge.receive(").removeSuffix(")")
        val envelope = mapper.readTree(json) as ObjectNode
        val type = NativeEnvelopeType.parse(envelope.get("envelopeType"))
        val channelId = NativeBridgeChannelId.parse(envelope.get("channelId"))
        val requestId = envelope.get("requestId")?.asInt()
        val message = envelope.get("message") as ObjectNode
        if (type == NativeEnvelopeType.REQUEST || type == NativeEnvelopeType.NOTIFICATION) {
            received.add(channelId to message.get("type").asText())
        }
        when (type) {
            NativeEnvelopeType.REQUEST -> scope.launch {
                try {
                    val channel = channels[channelId] ?: throw TelnetroException("No channel $channelId")
                    send(NativeEnvelopeType.RESPONSE_SUCCESS, channelId, requestId, channel.request(message))
                } catch (e: Exception) {
                    val error = NativeBridgeErrorResponse((e as? TelnetroException)?.errorType ?: "Error", e.message ?: e.toString())
                    send(NativeEnvelopeType.RESPONSE_ERROR, channelId, requestId, error)
                }
            }
            NativeEnvelopeType.NOTIFICATION -> channels[channelId]?.notification(message)
            NativeEnvelopeType.RESPONSE_SUCCESS -> pending.remove(requestId)?.complete(message)
            NativeEnvelopeType.RESPONSE_ERROR -> pending.remove(requestId)
                ?.completeExceptionally(TelnetroException(NativeBridgeErrorResponse.parse(message).message))
            NativeEnvelopeType.BRIDGE_READY -> Unit
        }
    }

    /**
     * Asks the native side; returns its response's message object.
     */
    suspend fun request(channelId: NativeBridgeChannelId, message: NativeBridgeMessage): ObjectNode {
        val response = CompletableDeferred<ObjectNode>()
        val requestId = nextRequestId++
        pending[requestId] = response
        send(NativeEnvelopeType.REQUEST, channelId, requestId, message)
        return response.await()
    }

    fun notify(channelId: NativeBridgeChannelId, message: NativeBridgeMessage) =
        send(NativeEnvelopeType.NOTIFICATION, channelId, null, message)

    /**
     * A page answers asynchronously: the envelope reaches postMessage on a later turn of the
     * main looper.
     */
    private fun send(type: NativeEnvelopeType, channelId: NativeBridgeChannelId, requestId: Int?, message: NativeBridgeMessage) {
        val out = StringWriter()
        mapper.factory.createGenerator(out).use { generator ->
            generator.writeStartObject()
            generator.writeFieldName("envelopeType")
            type.serialize(generator)
            generator.writeFieldName("channelId")
            channelId.serialize(generator)
            if (requestId != null) generator.writeNumberField("requestId", requestId)
            generator.writeFieldName("message")
            generator.writeStartObject()
            message.serialize(generator)
            generator.writeEndObject()
            generator.writeEndObject()
        }
        val json = out.toString()
        mainHandler.post { postMessage(json) }
    }

    companion object {
        /**
         * One entry per stand-in channel.
         */
        val channelFactories = listOf<(StandInEngine) -> StandInChannel>(
            ::EngineChannel,
            ::ReaderPublicationChannel,
            ::ContentPositionTimelineChannel,
            ::ResourceProviderStandIn,
            ::SearchChannel,
            ::AnnotationLayerChannel,
            ::ViewStandIn,
            ::SyncMediaStandIn,
            ::TtsStandIn,
        )
    }
}
