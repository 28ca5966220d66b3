/*
 * Writes a page progression direction as its value string and parses it back. Every value equals
 * its constant's name, so the JSON text is the name, for example "RTL".
 */
package app.publication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The direction in which a publication's pages progress.
 */
enum class PageProgressionDirection(val value: String) {
    LTR("LTR"),
    RTL("RTL"),
    AUTO("AUTO");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, PageProgressionDirection> by lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PageProgressionDirection {
            // Text other than LTR, RTL or AUTO throws IOException instead of falling back to a
            // default.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PageProgressionDirection: '$node'")
        }
    }
}
