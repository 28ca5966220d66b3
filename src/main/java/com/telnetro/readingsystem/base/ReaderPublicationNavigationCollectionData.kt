/*
 * Describes one navigation collection and maps it to and from JSON: its child items, an index, an
 * optional title and a collection type. serialize writes fields into an object the caller has
 * opened and wraps each child in its own object. parse reverses this and throws IOException when a
 * key is absent or a child is not an object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class ReaderPublicationNavigationCollectionData(
    val children: List<ReaderPublicationNavigationItemData>,
    val index: Int,
    val title: String?,
    val type: NavigationCollectionType
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("children")
        generator.writeStartArray()
        children.forEach { v ->
            generator.writeStartObject()
            v.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("index")
        generator.writeNumber(index)

        // A null title is still written, as a JSON null, so that parse, which requires the key,
        // can read this output back.
        if (title != null) {
            generator.writeFieldName("title")
            generator.writeString(title)
        } else {
            generator.writeNullField("title")
        }

        // The type's own serialize writes the value that follows this field name.
        generator.writeFieldName("type")
        type.serialize(generator)
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): ReaderPublicationNavigationCollectionData {
            val children = ArrayList<ReaderPublicationNavigationItemData>()
            val childrenProp = node.get("children")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'children'")

            childrenProp.forEach { elem ->
                if (elem !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemData. Actual: $elem")
                }

                children.add(ReaderPublicationNavigationItemData.parse(elem))
            }

            val index = node.get("index")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'index'")

            // The title key must exist, but its value may be JSON null, which becomes a null
            // title. For example, {"title": null} parses, while leaving out the key throws.
            val title = (node.get("title")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'title'")).let {
                    it.takeIf { !it.isNull }?.asText()
                }

            val type = NavigationCollectionType.parse(node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'type'"))

            return ReaderPublicationNavigationCollectionData(children, index, title, type)
        }
    }
}
