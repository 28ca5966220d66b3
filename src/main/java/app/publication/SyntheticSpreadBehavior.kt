/*
 * Turns each spread behaviour into its JSON string and back. parse reads the node as text and
 * looks it up in a map filled lazily from values(), so "BOTH" yields BOTH.
 */
package app.publication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * When a publication wants two pages shown side by side as a spread.
 */
enum class SyntheticSpreadBehavior(val value: String) {
    AUTO("AUTO"),
    NONE("NONE"),
    LANDSCAPE("LANDSCAPE"),
    BOTH("BOTH");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, SyntheticSpreadBehavior> by lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): SyntheticSpreadBehavior {
            // Unknown text, including a value in a different case, ends the parse with
            // IOException.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for SyntheticSpreadBehavior: '$node'")
        }
    }
}
