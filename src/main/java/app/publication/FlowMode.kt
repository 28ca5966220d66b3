/*
 * Converts each flow mode to its JSON string and back: serialize writes the value string, and
 * parse finds the constant whose value equals the node's text exactly.
 */
package app.publication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * How a publication prefers its content to flow: paginated, scrolled, or left to the reader.
 */
enum class FlowMode(val value: String) {
    AUTO("AUTO"),
    PAGINATED("PAGINATED"),
    SCROLLED_CONTINUOUS("SCROLLED_CONTINUOUS"),
    SCROLLED_DOC("SCROLLED_DOC");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, FlowMode> by lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): FlowMode {
            // Case matters, so "paginated" throws IOException, and so does a JSON null, whose text
            // is "null".
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for FlowMode: '$node'")
        }
    }
}
