package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderOutgoingRequest
import app.zip.ZipArchiveInformation
import app.zip.ZipResourceProviderOptions
import com.telnetro.core.io.ResourceProvider
import java.util.concurrent.ConcurrentHashMap

class ResourceProviderChannel : OutgoingChannel() {

    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.RESOURCE_PROVIDER

    /**
     * The resource providers of publications loaded from one, by publication id. The WebView asks
     * for their resources on its own threads (ReaderWebViewClient).
     */
    private val resourceProviders = ConcurrentHashMap<Int, ResourceProvider>()

    fun register(publicationId: Int, resourceProvider: ResourceProvider) {
        resourceProviders[publicationId] = resourceProvider
    }

    fun unregister(publicationId: Int) {
        resourceProviders.remove(publicationId)
    }

    fun findResourceProvider(publicationId: Int): ResourceProvider? = resourceProviders[publicationId]

    /**
     * Sends the data source id and size to the other side of the bridge and suspends until the
     * matching response arrives. A response of any other type makes the cast throw
     * ClassCastException.
     */
    suspend fun fetchZipArchiveInformation(dataSourceId: Int, size: Long, options: ZipResourceProviderOptions): ZipArchiveInformation {
        val request = ResourceProviderOutgoingRequest.FetchZipArchiveInformation(dataSourceId, size, options)
        return (requestSender().send(request, channelId).await() as ResourceProviderIncomingResponse.FetchZipArchiveInformation).zipArchiveInformation
    }

    override fun onDestroy() {
        resourceProviders.clear()
    }
}
