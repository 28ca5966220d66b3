package app.resource

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Содержит конечных точек в байтах.
 *
 * @property start смещение первого байта.
 * @property end смещение последнего байта.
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
         * Позволяет представлять элементы [ObjectNode] с 'ByteRange' интерфейсом.
         *
         * @param node [ObjectNode] для чтения.
         *
         * @returns полученный абстрактный тип данных.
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
