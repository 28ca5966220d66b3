/*
 * Writes an orientation as its JSON string and reads it back through a text-to-constant map that
 * is built once, on the first parse.
 */
package app.publication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The device orientation a publication prefers.
 */
enum class Orientation(val value: String) {
    AUTO("AUTO"),
    LANDSCAPE("LANDSCAPE"),
    PORTRAIT("PORTRAIT");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, Orientation> by lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): Orientation {
            // Any other text, such as "Portrait", throws IOException naming the node.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for Orientation: '$node'")
        }
    }
}
