/*
 * Holds a source URL and a list of selector strings and converts them to and from JSON with
 * Jackson. writeTo emits both fields into an object the caller has already opened, and serialize
 * simply forwards to it. The companion parse rebuilds an instance from an ObjectNode and throws
 * IOException when either property is absent.
 */
package app.locator

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SimpleLocatorData(
    val sourceUrl: String,
    val selectors: List<String>,
) {
    fun serialize(generator: JsonGenerator) = writeTo(generator)

    /**
     * Writes only the fields, so the caller must call writeStartObject before and writeEndObject
     * after.
     */
    fun writeTo(generator: JsonGenerator) {
        generator.writeFieldName("sourceUrl")
        generator.writeString(this.sourceUrl)

        generator.writeFieldName("selectors")
        generator.writeStartArray()
        for (selector in this.selectors) {
            generator.writeString(selector)
        }
        generator.writeEndArray()
    }

    companion object SimpleLocatorDataCompanion {
        fun parse(node: ObjectNode): SimpleLocatorData {
            val sourceUrl = node.get("sourceUrl")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'sourceUrl'")

            // Each element of the node is read with asText. For example, ["a","b"] becomes
            // listOf("a","b").
            val selectors = node.get("selectors")?.map { it.asText() }
                ?: throw IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'selectors'")

            return SimpleLocatorData(
                sourceUrl = sourceUrl,
                selectors = selectors,
            )
        }
    }
}
