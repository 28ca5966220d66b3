/*
 * Names the spread slot (left, center or right) that shows a visible page, and converts it to and
 * from its upper-case JSON string through writeTo and a table built once from every constant.
 */
package layout

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The slot of a spread in which a visible page is shown.
 */
enum class PageSpreadSlot(val value: String) {
    LEFT("LEFT"),
    CENTER("CENTER"),
    RIGHT("RIGHT");

    fun writeTo(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, PageSpreadSlot> by lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PageSpreadSlot {
            // Only the exact names match; "left" throws IOException.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PageSpreadSlot: '$node'")
        }
    }
}
