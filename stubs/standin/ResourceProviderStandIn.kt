// Engine stand-in (test classpath only): the RESOURCE_PROVIDER channel. It answers
// FetchZipArchiveInformation by reading the ZIP's end record and central directory through
// RANDOM_ACCESS_DATA_SOURCE requests, and describes the archive as fixed-size data chunks. It also
// loads an EPUB from the native resource provider, fetching each resource through the WebView's
// request interception, as the page would.
package standin

import android.net.Uri
import android.webkit.WebResourceRequest
import app.resource.ByteRange
import app.zip.ZipArchiveInformation
import app.zip.ZipArchiveSignature
import app.zip.ZipEntry
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderOutgoingRequest
import com.telnetro.readingsystem.exception.TelnetroException
import java.security.MessageDigest

class ResourceProviderStandIn(private val engine: StandInEngine) : StandInChannel {
    override val channelId = NativeBridgeChannelId.RESOURCE_PROVIDER

    override suspend fun request(message: ObjectNode): NativeBridgeMessage = when (message.get("type").asText()) {
        "IResourceProviderFetchZipArchiveInformationRequest" -> {
            val fetch = ResourceProviderOutgoingRequest.FetchZipArchiveInformation.parse(message)
            ResourceProviderIncomingResponse.FetchZipArchiveInformation(
                archiveInformation(fetch.dataSourceId, fetch.dataSourceSize, fetch.zipResourceProviderOptions?.preferredChunkSize ?: 100_000)
            )
        }
        else -> super.request(message)
    }

    /**
     * The entries' records (local header to the next record) lie in chunks of chunkSize bytes
     * covering the archive up to its central directory; a chunk's end is its last byte.
     */
    private suspend fun archiveInformation(sourceId: Int, size: Long, chunkSize: Int): ZipArchiveInformation {
        val tailStart = maxOf(0L, size - 22 - 0xffff)
        val tail = StandInPublication.read(engine, sourceId, tailStart, size)
        val end = (tail.size - 22 downTo 0).firstOrNull { tail.u32(it) == 0x06054b50L }
            ?: throw TelnetroException("Not a zip archive: no end of central directory record")
        val directoryOffset = tail.u32(end + 16)
        val directory = StandInPublication.read(engine, sourceId, directoryOffset, directoryOffset + tail.u32(end + 12))
        class Record(val path: String, val method: Int, val compressedSize: Long, val size: Long, val offset: Long)
        val records = ArrayList<Record>()
        var at = 0
        repeat(tail.u16(end + 10)) {
            if (directory.u32(at) != 0x02014b50L) throw TelnetroException("Broken central directory")
            val nameLength = directory.u16(at + 28)
            records += Record(String(directory, at + 46, nameLength, Charsets.UTF_8), directory.u16(at + 10), directory.u32(at + 20), directory.u32(at + 24), directory.u32(at + 42))
            at += 46 + nameLength + directory.u16(at + 30) + directory.u16(at + 32)
        }
        val chunks = (0 until directoryOffset step chunkSize.toLong()).map { ByteRange(it, minOf(it + chunkSize, directoryOffset) - 1) }
        val offsets = records.map { it.offset }.sorted() + directoryOffset
        val entries = records.map { record ->
            val entrySize = offsets.first { it > record.offset } - record.offset
            val first = (record.offset / chunkSize).toInt()
            ZipEntry(record.compressedSize, record.method, entrySize.toInt(), ((record.offset + entrySize - 1) / chunkSize).toInt() - first + 1,
                record.path, first, (record.offset % chunkSize).toInt(), record.size)
        }
        val signed = chunks.firstOrNull()?.let { ByteRange(0, minOf(it.end, 1023L)) }
        val hash = signed?.let { MessageDigest.getInstance("SHA-1").digest(StandInPublication.read(engine, sourceId, chunks[0].start, chunks[0].start + it.end + 1)) } ?: ByteArray(0)
        return ZipArchiveInformation(chunks, ZipArchiveSignature(0, signed ?: ByteRange(0, -1), hash.joinToString("") { "%02x".format(it) }), entries)
    }

    companion object {
        const val RESOURCES_URL = "https://appinternal.reading.example/resources/"

        /**
         * Builds the EPUB whose resources the native resource provider of publicationId serves: a
         * resource the native side answers with no response or a status of 400 or above is missing.
         */
        suspend fun loadEpub(engine: StandInEngine, publicationId: Int, hashSignature: String): StandInPublication =
            StandInPublication.epub(engine, publicationId, hashSignature) { path ->
                val url = Uri.parse(RESOURCES_URL + publicationId + "/" + path.split('/').joinToString("/") { Uri.encode(it) })
                val response = engine.load(object : WebResourceRequest {
                    override fun getUrl() = url
                    override fun isForMainFrame() = false
                    override fun isRedirect() = false
                    override fun hasGesture() = false
                    override fun getMethod() = "GET"
                    override fun getRequestHeaders() = emptyMap<String, String>()
                })
                response?.takeIf { it.statusCode < 400 }?.data?.readBytes()
            }
    }

    private fun ByteArray.u16(at: Int) = (this[at].toInt() and 0xff) or ((this[at + 1].toInt() and 0xff) shl 8)

    private fun ByteArray.u32(at: Int) = (u16(at).toLong()) or (u16(at + 2).toLong() shl 16)
}
