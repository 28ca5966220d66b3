package app.channel

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.readingsystem.exception.BridgeDestroyedException
import com.telnetro.readingsystem.exception.ErrorType
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.StringWriter

/**
 * Carries messages between the native side and the engine in the WebView, each in an envelope:
 * `{"envelopeType", "channelId", "requestId" (requests and responses only), "message"}`.
 *
 * Envelopes go to the page through `window.telnetroBridge.receive(...)`, and come back through
 * [postMessage], which the page reaches as `TelnetroNativeBridge.postMessage`. Nothing is sent
 * before the page reports BRIDGE_READY: until then envelopes are queued. Everything else runs on
 * the main thread.
 */
class NativeBridge(
    private val webView: WebView,
    private val handlers: List<OutgoingChannel>,
) {
    private val mapper = ObjectMapper()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val scope = MainScope()
    /**
     * Requests awaiting an answer, by request id. An entry leaves on its one answer, or on
     * destroy.
     */
    private val pending = HashMap<Int, CompletableDeferred<NativeBridgeMessage>>()
    /**
     * Envelopes posted before BRIDGE_READY, sent in posting order once it arrives.
     */
    private val queued = ArrayList<String>()
    /**
     * Ids count up from 0 for each bridge and pair a response with its request. Incoming requests
     * keep the engine's own id, echoed back in the answer.
     */
    private var nextRequestId = 0
    private var ready = false
    private var destroyed = false

    /**
     * Runs when the page reports BRIDGE_READY, before the queued envelopes go out.
     */
    var onReady: (() -> Unit)? = null

    init {
        handlers.forEach { it.bridge = this }
    }

    /**
     * Sends a request; the result completes with the engine's one answer: the parsed response, or
     * the error response as a [TelnetroException].
     */
    fun send(message: NativeBridgeMessage, channelId: NativeBridgeChannelId): Deferred<NativeBridgeMessage> {
        val response = CompletableDeferred<NativeBridgeMessage>()
        // After destroy, a request fails at once instead of waiting for an answer that would never
        // be read.
        if (destroyed) {
            response.completeExceptionally(BridgeDestroyedException())
            return response
        }
        val requestId = nextRequestId++
        pending[requestId] = response
        post(envelope(NativeEnvelopeType.REQUEST, channelId, requestId, message))
        return response
    }

    fun sendNotification(message: NativeBridgeMessage, channelId: NativeBridgeChannelId) {
        // Unlike send, which returns a failed result, a notification after destroy throws at the
        // caller.
        if (destroyed) throw BridgeDestroyedException()
        post(envelope(NativeEnvelopeType.NOTIFICATION, channelId, null, message))
    }

    /**
     * The page's way in. A device calls it on a binder thread, so the envelope is handed to the
     * main thread before any handler sees it.
     */
    @JavascriptInterface
    fun postMessage(json: String) {
        // Envelopes are handled one at a time, in arrival order, on the main thread.
        mainHandler.post { receive(json) }
    }

    internal fun receive(json: String) {
        // Envelopes still waiting on the main thread when destroy runs are dropped here.
        if (destroyed) return
        val node = mapper.readTree(json) as ObjectNode
        val envelopeType = NativeEnvelopeType.parse(node.get("envelopeType"))
        val channelId = NativeBridgeChannelId.parse(node.get("channelId"))
        // Null on notifications and BRIDGE_READY, which carry no requestId.
        val requestId = node.get("requestId")?.asInt()
        val body = node.get("message") as ObjectNode
        when (envelopeType) {
            NativeEnvelopeType.BRIDGE_READY -> {
                // ready is set before onReady runs, so sends from onReady go straight to the page,
                // ahead of the envelopes queued earlier.
                ready = true
                onReady?.invoke()
                queued.forEach(::evaluate)
                queued.clear()
            }
            // An answer with no pending id, because it was already answered or destroy cleared the
            // map, is dropped. A parse failure fails that request rather than the whole receive.
            NativeEnvelopeType.RESPONSE_SUCCESS -> pending.remove(requestId)?.let { response ->
                runCatching { IncomingMessages.parse(envelopeType, channelId, body) }
                    .onSuccess { response.complete(it) }
                    .onFailure { response.completeExceptionally(it.toTelnetroException()) }
            }
            NativeEnvelopeType.RESPONSE_ERROR -> pending.remove(requestId)
                ?.completeExceptionally(NativeBridgeErrorResponse.parse(body).toTelnetroException())
            // Notifications on a channel with no handler are dropped. A parse failure here throws
            // out of receive.
            NativeEnvelopeType.NOTIFICATION ->
                handler(channelId)?.handleNotification(IncomingMessages.parse(envelopeType, channelId, body))
            // Requests are answered in a coroutine because handlers suspend. The answer goes back
            // with the engine's requestId.
            NativeEnvelopeType.REQUEST -> scope.launch {
                val answer = try {
                    val handler = handler(channelId) ?: throw TelnetroException("No handler for channel $channelId")
                    NativeEnvelopeType.RESPONSE_SUCCESS to handler.handleRequest(IncomingMessages.parse(envelopeType, channelId, body))
                } catch (e: Exception) {
                    // Any failure goes back as RESPONSE_ERROR: a missing handler, an unparsable
                    // request or a handler throw. Exceptions with no TelnetroException error type
                    // are sent as UNDEFINED, and with no message as their class name.
                    NativeEnvelopeType.RESPONSE_ERROR to NativeBridgeErrorResponse(
                        (e as? TelnetroException)?.errorType ?: ErrorType.UNDEFINED,
                        e.message ?: e.javaClass.name,
                    )
                }
                // An answer finished after destroy is not posted.
                if (!destroyed) post(envelope(answer.first, channelId, requestId, answer.second))
            }
        }
    }

    /**
     * Fails every pending and later request with [BridgeDestroyedException], and drops what is
     * queued.
     */
    fun destroy() {
        destroyed = true
        // Cancelling the scope stops requests that are still being answered.
        scope.cancel()
        pending.values.forEach { it.completeExceptionally(BridgeDestroyedException()) }
        pending.clear()
        queued.clear()
    }

    /**
     * The first handler with the channel id is used, so each channel should have one handler.
     */
    private fun handler(channelId: NativeBridgeChannelId) = handlers.firstOrNull { it.channelId == channelId }

    private fun post(envelope: String) {
        if (ready) evaluate(envelope) else queued.add(envelope)
    }

    private fun evaluate(envelope: String) {
        // The envelope is spliced in as a JavaScript object literal, e.g.
        // window.telnetroBridge.receive({"envelopeType":...,"message":{...}}).
        webView.evaluateJavascript("window.telnetroBridge.receive($envelope)", null)
    }

    private fun envelope(type: NativeEnvelopeType, channelId: NativeBridgeChannelId, requestId: Int?, message: NativeBridgeMessage): String {
        val out = StringWriter()
        mapper.factory.createGenerator(out).use { generator ->
            generator.writeStartObject()
            generator.writeFieldName("envelopeType")
            type.serialize(generator)
            generator.writeFieldName("channelId")
            channelId.serialize(generator)
            if (requestId != null) {
                generator.writeNumberField("requestId", requestId)
            }
            generator.writeFieldName("message")
            // The message writes only its fields, so its braces are written here.
            generator.writeStartObject()
            message.serialize(generator)
            generator.writeEndObject()
            generator.writeEndObject()
        }
        return out.toString()
    }
}
