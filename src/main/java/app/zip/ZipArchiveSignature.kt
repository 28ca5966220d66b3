package app.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

import app.resource.ByteRange

/**
 * A signature that can be used to identify the zip archive stream within the file.
 */
data class ZipArchiveSignature internal constructor(
    /**  The index of the data chunk that contains the zip signature. */
    val dataChunkIndex: Int,

    /**  The range within the data chunk where the sha1 hash was taken. */
    val rangeWithinDataChunk: ByteRange,

    /**  The signature of the zip archive. */
    val sha1Hash: String

) {
    @Throws(IOException::class)
    internal fun writeJson(generator: JsonGenerator) {
        generator.writeFieldName("dataChunkIndex")
        generator.writeNumber(dataChunkIndex)
        generator.writeFieldName("rangeWithinDataChunk")
        generator.writeStartObject()
        rangeWithinDataChunk.writeTo(generator)
        generator.writeEndObject()
        generator.writeFieldName("sha1Hash")
        generator.writeString(sha1Hash)
    }

    companion object {
        @Throws(IOException::class)
        internal fun fromJson(node: ObjectNode): ZipArchiveSignature {
            val rawDataChunkIndex = node["dataChunkIndex"]
                ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveSignature: 'dataChunkIndex'")
            // asInt doesn't check the type. A JSON null or non-numeric text becomes 0, and 3.7
            // becomes 3.
            val dataChunkIndex = rawDataChunkIndex.asInt()

            val rawRangeWithinDataChunk = node["rangeWithinDataChunk"]
                ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveSignature: 'rangeWithinDataChunk'")
            val rangeWithinDataChunk: ByteRange =
                when (rawRangeWithinDataChunk) {
                    is ObjectNode -> ByteRange.parse(rawRangeWithinDataChunk)
                    else -> throw IOException("JsonParser: Expected an object when parsing ByteRange. Actual: $rawRangeWithinDataChunk")
                }

            val rawSha1Hash = node["sha1Hash"]
                ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveSignature: 'sha1Hash'")
            // asText doesn't check the type either, so a numeric value is accepted as its text
            // form.
            val sha1Hash = rawSha1Hash.asText()
            return ZipArchiveSignature(dataChunkIndex, rangeWithinDataChunk, sha1Hash)
        }
    }
}
