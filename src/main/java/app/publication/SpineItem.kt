package app.publication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * One entry of a publication's spine, in reading order: the content document's path in the
 * publication and its media type.
 */
data class SpineItem(
    val href: String,
    val mediaType: String,
) {
    /**
     * Writes fields only, as PublicationData.writeTo does. The caller opens and closes the object.
     */
    fun writeTo(generator: JsonGenerator) {
        generator.writeFieldName("href")
        generator.writeString(href)
        generator.writeFieldName("mediaType")
        generator.writeString(mediaType)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SpineItem {
            // An explicit JSON null gets past this check: get returns a NullNode, and its asText
            // is the text "null".
            val href = node.get("href")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing SpineItem: 'href'")
            val mediaType = node.get("mediaType")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing SpineItem: 'mediaType'")
            return SpineItem(href, mediaType)
        }
    }
}
