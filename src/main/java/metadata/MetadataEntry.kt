/*
 * Pairs a metadata property name with its localizable value for JSON. writeTo emits the property
 * string and then the value as a nested object, and parse checks each member before building the
 * entry.
 */
package metadata

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.LocalizableString
import java.io.IOException

/**
 * One metadata entry of a publication: the property it states (such as "dc:title" or
 * "dc:creator") and its value.
 */
data class MetadataEntry(
    val property: String,
    val value: LocalizableString,
) {
    fun writeTo(generator: JsonGenerator) {
        generator.writeFieldName("property")
        generator.writeString(property)
        generator.writeFieldName("value")
        // The caller opens the entry's own braces, so only the nested value object is opened and
        // closed here. LocalizableString writes its fields inside it.
        generator.writeStartObject()
        value.writeTo(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): MetadataEntry {
            val property = node.get("property")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing MetadataEntry: 'property'")
            val value = node.get("value")
                ?: throw IOException("JsonParser: Property missing when parsing MetadataEntry: 'value'")
            // A value that is present but not an object, such as a plain string, throws
            // IOException here rather than reaching LocalizableString.parse.
            if (value !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: $value")
            }
            return MetadataEntry(property, LocalizableString.parse(value))
        }
    }
}
