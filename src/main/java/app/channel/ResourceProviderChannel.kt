package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderOutgoingRequest
import app.zip.ZipArchiveInformation
import app.zip.ZipResourceProviderOptions

class ResourceProviderChannel : OutgoingChannel() {

    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.RESOURCE_PROVIDER

    /**
     * Sends the archive index and size to the other side of the bridge and suspends until the
     * matching response arrives. A response of any other type makes the cast throw
     * ClassCastException.
     */
    suspend fun fetchZipArchiveInformation(index: Int, size: Long, options: ZipResourceProviderOptions): ZipArchiveInformation {
        val request = ResourceProviderOutgoingRequest.FetchZipArchiveInformation(index, size, options)
        val requestMessage = requestSender().send(request, channelId)
        return (requestMessage.await() as ResourceProviderIncomingResponse.FetchZipArchiveInformation).zipArchiveInformation
    }
}
