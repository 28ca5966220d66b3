package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId

/**
 * Handler of the ANNOTATION_LAYER channel.
 */
class HighlightHandler : OutgoingChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.ANNOTATION_LAYER
}
