package app.resource

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Holds the end points of a byte range.
 *
 * @property start offset of the first byte.
 * @property end offset of the last byte.
 **/
data class ByteRange(val start: Long, val end: Long) {

    /**
     * Writes only the two fields; the caller opens and closes the enclosing JSON object.
     */
    fun writeTo(generator: JsonGenerator) {
        generator.writeFieldName("start")
        generator.writeNumber(this.start)
        generator.writeFieldName("end")
        generator.writeNumber(this.end)
    }

    companion object {

        /**
         * Reads a [ByteRange] from the fields of an [ObjectNode].
         *
         * @param node the [ObjectNode] to read.
         *
         * @returns the parsed [ByteRange].
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ByteRange {
            // A present but non-numeric value becomes 0 through asLong rather than failing; only
            // an absent key throws.
            val start =
                node.get("start")?.asLong() ?: throw IOException("JsonParser: Property missing when parsing ByteRange: 'start'")
            val end: Long =
                node.get("end")?.asLong() ?: throw IOException("JsonParser: Property missing when parsing ByteRange: 'end'")

            // No check that start is at most end; the pair is taken exactly as read.
            return ByteRange(
                start = start,
                end = end
            )
        }
    }
}
