package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.exception.BridgeDestroyedException
import com.telnetro.readingsystem.exception.RequestHandleFailureException

/**
 * Base of every channel handler: it sends its channel's messages over the bridge, and gets the
 * messages the engine sends on its channel.
 */
abstract class OutgoingChannel {
    abstract val channelId: NativeBridgeChannelId

    /**
     * Set by ChannelHub.setInput; every handler gets the same instance. (Its JVM setter is renamed
     * because some handlers declare a setInteractor function of their own.)
     */
    @set:JvmName("assignInteractor")
    var interactor: ReaderInput? = null

    /**
     * Set by the NativeBridge constructor and cleared by destroy; after that every send throws
     * BridgeDestroyedException.
     */
    internal var bridge: NativeBridge? = null

    /**
     * The bridge every channel sends through; after destroy there is none.
     */
    fun requestSender(): NativeBridge = bridge ?: throw BridgeDestroyedException()

    // The same sender under the names the handlers use.
    val outgoing: NativeBridge get() = requestSender()
    fun channel(): NativeBridge = requestSender()

    /**
     * Sends a notification on this handler's channel; no answer comes back.
     */
    fun send(message: NativeBridgeMessage) = requestSender().sendNotification(message, channelId)

    fun sendNotification(message: NativeBridgeMessage) = send(message)

    /**
     * Answers a request the engine sent on this channel. The answer goes back as RESPONSE_SUCCESS,
     * a throw as RESPONSE_ERROR.
     */
    open suspend fun handleRequest(request: NativeBridgeMessage): NativeBridgeMessage =
        throw RequestHandleFailureException()

    /**
     * Gets a notification the engine sent on this channel.
     */
    open fun handleNotification(notification: NativeBridgeMessage) {}

    /**
     * Detaches the handler from the bridge, then runs its own teardown.
     */
    fun destroy() {
        // The bridge is cleared before onDestroy, so a send from a handler's own teardown throws
        // BridgeDestroyedException.
        bridge = null
        onDestroy()
    }

    /**
     * Handlers override this to drop their own state.
     */
    open fun onDestroy() {}
}
