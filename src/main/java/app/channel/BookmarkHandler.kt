package app.channel

import android.util.Base64
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceOutgoingResponse
import com.telnetro.readingsystem.exception.DataSourceNotSetException

/**
 * Handler of the RANDOM_ACCESS_DATA_SOURCE channel: the engine reads publications and archives
 * through it, byte range by byte range, from the app's data sources.
 */
class BookmarkHandler : OutgoingChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE

    /**
     * Keyed by source id; registering an id again replaces its source.
     */
    private val dataSources = HashMap<Int, RandomAccessDataSource>()

    fun register(sourceId: Int, dataSource: RandomAccessDataSource) {
        dataSources[sourceId] = dataSource
    }

    fun unregister(sourceId: Int) {
        dataSources.remove(sourceId)
    }

    /**
     * Answers with the bytes from start up to (not including) end, as base64.
     */
    override suspend fun handleRequest(request: NativeBridgeMessage): NativeBridgeMessage {
        // Only Fetch requests are expected. Any other type throws ClassCastException, which the
        // bridge sends back as an error response.
        val fetch = request as RandomAccessDataSourceIncomingRequest.Fetch
        // An id never registered, or already unregistered, is answered with
        // DataSourceNotSetException.
        val dataSource = dataSources[fetch.sourceId] ?: throw DataSourceNotSetException()
        val bytes = dataSource.fetchChunk(fetch.start, fetch.end)
        // NO_WRAP keeps the base64 on one line, with no line breaks inside the JSON string.
        return RandomAccessDataSourceOutgoingResponse.Fetch(Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    override fun onDestroy() {
        dataSources.clear()
    }
}
