/*
 * Holds a path and seven numbers for one zip entry: compressed and uncompressed sizes, compression
 * method, entry size, start chunk index, offset in that chunk and chunk count. writeTo emits all
 * eight as fields into an object the caller has opened. Parser.parse reads them back from an
 * ObjectNode, and every property is required.
 */
package app.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ZipEntry(
    val compressedSize: Long,
    val compressionMethod: Int,
    val entrySize: Int,
    val numChunks: Int,
    val path: String,
    val startChunkIndex: Int,
    val startOffsetInChunk: Int,
    val uncompressedSize: Long,
) {
    /**
     * The caller must wrap this in writeStartObject and writeEndObject. The field names must match
     * those read in parse for a round trip to work.
     */
    fun writeTo(generator: JsonGenerator) {
        generator.writeFieldName("compressedSize")
        // Both size fields are Long and go through writeNumber(long); the other numbers are Int.
        generator.writeNumber(this.compressedSize)

        generator.writeFieldName("compressionMethod")
        generator.writeNumber(this.compressionMethod)

        generator.writeFieldName("entrySize")
        generator.writeNumber(this.entrySize)

        generator.writeFieldName("numChunks")
        generator.writeNumber(this.numChunks)

        generator.writeFieldName("path")
        generator.writeString(this.path)

        generator.writeFieldName("startChunkIndex")
        generator.writeNumber(this.startChunkIndex)

        generator.writeFieldName("startOffsetInChunk")
        generator.writeNumber(this.startOffsetInChunk)

        generator.writeFieldName("uncompressedSize")
        generator.writeNumber(this.uncompressedSize)
    }

    companion object Parser {
        /**
         * Properties are checked in declaration order, so the first missing one is named in the
         * error. For example, with both compressedSize and path absent, the message names
         * compressedSize.
         */
        fun parse(node: ObjectNode): ZipEntry {
            // Only absence throws. Jackson's asLong and asInt give 0 for a value they cannot
            // convert, such as true or an object, and parse numeric text like "12" to 12.
            val compressedSize = node.get("compressedSize")?.asLong()
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'compressedSize'")

            val compressionMethod = node.get("compressionMethod")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'compressionMethod'")

            val entrySize = node.get("entrySize")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'entrySize'")

            val numChunks = node.get("numChunks")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'numChunks'")

            // A JSON null is present as a NullNode, so it does not throw here and asText turns it
            // into the text "null".
            val path = node.get("path")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'path'")

            val startChunkIndex = node.get("startChunkIndex")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'startChunkIndex'")

            val startOffsetInChunk = node.get("startOffsetInChunk")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'startOffsetInChunk'")

            val uncompressedSize = node.get("uncompressedSize")?.asLong()
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'uncompressedSize'")

            return ZipEntry(
                compressedSize = compressedSize,
                compressionMethod = compressionMethod,
                entrySize = entrySize,
                numChunks = numChunks,
                path = path,
                startChunkIndex = startChunkIndex,
                startOffsetInChunk = startOffsetInChunk,
                uncompressedSize = uncompressedSize,
            )
        }
    }
}
