/*
 * Converts each layout to the string it is written as in JSON and back. serialize writes that
 * string, and parse looks the node's text up in a map built on first use, throwing IOException for
 * any text that matches no value.
 */
package app.publication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The layout a publication asks for by default: reflowable text or fixed (pre-paginated) pages.
 */
enum class DefaultLayout(val value: String) {
    REFLOWABLE("REFLOWABLE"),
    PRE_PAGINATED("PRE_PAGINATED");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, DefaultLayout> by lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): DefaultLayout {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for DefaultLayout: '$node'")
        }
    }
}
