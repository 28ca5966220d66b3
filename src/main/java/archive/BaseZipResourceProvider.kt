package archive

import app.resource.ResourceMetadata
import app.zip.ZipArchiveInformation
import app.zip.ZipEntry
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.io.ResourceRequestOptions
import com.telnetro.core.io.ResourceResponse
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URLConnection
import java.util.zip.Inflater

/**
 * Reads a zip archive's entries through a [RandomAccessDataSource], using the archive information
 * the engine computed from the central directory.
 *
 * The archive's bytes are read in the data chunks of [ZipArchiveInformation.dataChunkDescriptors]
 * (a chunk's end is the offset of its last byte). An entry starts with its local file header at
 * [ZipEntry.startOffsetInChunk] of chunk [ZipEntry.startChunkIndex], spans [ZipEntry.numChunks]
 * chunks, and its header, name, extra field and compressed data take [ZipEntry.entrySize] bytes.
 * Chunks are kept in a cache of at most [chunkCacheSize] bytes, the least recently used dropped
 * first.
 */
abstract class BaseZipResourceProvider(
    private val dataSource: RandomAccessDataSource,
    private val archiveInformation: ZipArchiveInformation,
    private val chunkCacheSize: Int,
) : ResourceProvider {
    /**
     * Paths ending in "/" are directories and are dropped, so they are neither listed nor
     * fetchable. When paths repeat, associateBy keeps the last entry.
     */
    private val entries = archiveInformation.zipEntries.filter { !it.path.endsWith("/") }.associateBy { it.path }
    /**
     * The third argument orders iteration by access, least recently used first, which the eviction
     * loop in chunk() relies on.
     */
    private val chunkCache = LinkedHashMap<Int, ByteArray>(16, 0.75f, true)
    private var cachedBytes = 0L

    protected fun getResourceManifestInternal(): List<ResourceMetadata> = entries.values.map { metadata(it) }

    /**
     * The entry's bytes are read when the response is resolved; a path the archive lacks throws
     * [ArchiveErrors.ResourceError] here.
     */
    protected fun fetchInternal(path: String, options: ResourceRequestOptions): ResourceResponse {
        val entry = entry(path)
        return ZipEntryResourceResponse(metadata(entry)) {
            val bytes = readEntry(entry)
            val range = options.range ?: return@ZipEntryResourceResponse bytes
            // The range's end is the index of its last byte; none means to the end.
            val end = minOf(range.end?.plus(1) ?: bytes.size.toLong(), bytes.size.toLong()).toInt()
            // A start at or past end yields an empty array rather than an exception.
            bytes.copyOfRange(minOf(range.start, end.toLong()).toInt(), end)
        }
    }

    protected fun fetchMetadataInternal(path: String, options: ResourceRequestOptions): ResourceMetadata = metadata(entry(path))

    protected fun getSerializedZipArchiveInformationInternal(): ByteArray = archiveInformation.serialize()

    private fun entry(path: String): ZipEntry =
        entries[path] ?: throw ArchiveErrors.ResourceError("No resource in the archive at '$path'")

    private fun metadata(entry: ZipEntry) =
        ResourceMetadata(acceptsRanges = true, mediaType = URLConnection.guessContentTypeFromName(entry.path), path = entry.path, size = entry.uncompressedSize)

    /**
     * The entry's uncompressed bytes. A failed read or undecodable data throws
     * [ArchiveErrors.RequestError].
     */
    private fun readEntry(entry: ZipEntry): ByteArray = try {
        val out = ByteArrayOutputStream()
        for (index in entry.startChunkIndex until entry.startChunkIndex + entry.numChunks) out.write(chunk(index))
        // The joined chunks begin at the first chunk's start, so the entry's offset is counted
        // from there.
        val record = out.toByteArray().copyOfRange(entry.startOffsetInChunk, entry.startOffsetInChunk + entry.entrySize)
        // The local file header is 30 bytes, then the name and the extra field, whose lengths it
        // holds (little-endian) at 26 and 28.
        val dataStart = 30 + record.u16(26) + record.u16(28)
        // For example, a 12-byte name and no extra field put the data at 30 + 12 + 0 = 42.
        val data = record.copyOfRange(dataStart, dataStart + entry.compressedSize.toInt())
        when (entry.compressionMethod) {
            STORED -> data
            DEFLATED -> inflate(data, entry.uncompressedSize.toInt())
            else -> throw IOException("unsupported compression method ${entry.compressionMethod}")
        }
    } catch (e: Exception) {
        // Every failure, an out-of-range offset included, reaches callers as RequestError with the
        // cause kept.
        throw ArchiveErrors.RequestError("Reading '${entry.path}' from the archive failed: ${e.message}", e)
    }

    private fun inflate(data: ByteArray, size: Int): ByteArray {
        // nowrap is true because zip entries hold raw deflate data, without a zlib header or
        // checksum.
        val inflater = Inflater(true)
        try {
            inflater.setInput(data)
            val out = ByteArray(size)
            var length = 0
            while (length < size && !inflater.finished()) {
                val count = inflater.inflate(out, length, size - length)
                // Leaves the loop when input runs out before size bytes; without this check it
                // would spin without progress.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) break
                length += count
            }
            // Inflating stops at size bytes, so only output shorter than uncompressedSize is
            // caught here.
            if (length != size) throw IOException("inflated $length bytes, not $size")
            return out
        } finally {
            // Frees the Inflater's native memory, also when inflating throws.
            inflater.end()
        }
    }

    /**
     * A data chunk's bytes, from the cache or the data source (whose end offset is exclusive).
     */
    @Synchronized
    private fun chunk(index: Int): ByteArray {
        // A hit also moves the chunk to the most recently used end.
        chunkCache[index]?.let { return it }
        val range = archiveInformation.dataChunkDescriptors[index]
        // The descriptor's end is inclusive and the source's is exclusive, so a chunk 0..99 is
        // fetched as 0 to 100.
        val bytes = dataSource.fetchChunk(range.start, range.end + 1)
        chunkCache[index] = bytes
        cachedBytes += bytes.size
        val iterator = chunkCache.entries.iterator()
        // The oldest chunks go first. The new chunk is last, and size > 1 keeps it even when it
        // alone exceeds the limit. With a limit of 100, 60 cached bytes plus a new 70-byte chunk
        // drop the 60.
        while (cachedBytes > chunkCacheSize && chunkCache.size > 1) {
            cachedBytes -= iterator.next().value.size
            iterator.remove()
        }
        return bytes
    }

    private fun ByteArray.u16(offset: Int) = (this[offset].toInt() and 0xff) or ((this[offset + 1].toInt() and 0xff) shl 8)

    private companion object {
        const val STORED = 0
        const val DEFLATED = 8
    }
}
