/*
 * Converts one visible page's data (an optional bounding rect, a spread slot, two integer indices
 * and start and range locators) between Kotlin and JSON. serialize emits only fields, so the
 * caller opens and closes the enclosing object; rects and locators each get their own object,
 * while the spread slot writes its own value. parse rebuilds every field from the tree node and
 * throws IOException for any absent key.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.Rect
import app.locator.SimpleLocatorData
import layout.PageSpreadSlot
import java.io.IOException

data class VisiblePageData(
    val boundingClientRect: Rect?,
    val pageIndexInReflowedDocument: Int,
    val pageSpreadSlot: PageSpreadSlot,
    val rangeLocator: SimpleLocatorData,
    val readerDocumentIndexInSpine: Int,
    val startLocator: SimpleLocatorData
) {
    fun serialize(generator: JsonGenerator) {
        if (this.boundingClientRect != null) {
            generator.writeFieldName("boundingClientRect")
            generator.writeStartObject()
            this.boundingClientRect.writeTo(generator)
            generator.writeEndObject()
        } else {
            // Writing null instead of omitting the key keeps it present, which parse requires.
            generator.writeNullField("boundingClientRect")
        }
        generator.writeFieldName("pageIndexInReflowedDocument")
        generator.writeNumber(this.pageIndexInReflowedDocument)
        generator.writeFieldName("pageSpreadSlot")
        // No object is opened here, so PageSpreadSlot's writeTo must supply the whole value; its
        // parse likewise receives the node whatever its JSON type.
        this.pageSpreadSlot.writeTo(generator)
        generator.writeFieldName("rangeLocator")
        generator.writeStartObject()
        this.rangeLocator.writeTo(generator)
        generator.writeEndObject()
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(this.readerDocumentIndexInSpine)
        generator.writeFieldName("startLocator")
        generator.writeStartObject()
        this.startLocator.writeTo(generator)
        // Keys are looked up by name in parse, so the order fields are written in here does not
        // matter for reading.
        generator.writeEndObject()
    }

    companion object {
        fun parse(node: ObjectNode): VisiblePageData {
            // The two indices are read with asInt, which coerces rather than validates: a present
            // null or non-numeric value becomes 0, and only an absent key throws. Locator values
            // must be objects, so a JSON null locator fails that check rather than counting as
            // missing.
            return VisiblePageData(
                boundingClientRect = node["boundingClientRect"].let { node ->
                    when {
                        // An absent key throws, whereas a JSON null is accepted and becomes null.
                        node == null -> throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'boundingClientRect'")
                        node.isNull -> null
                        node is ObjectNode -> Rect.parse(node)
                        else -> throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $node")
                    }
                },
                pageIndexInReflowedDocument = node["pageIndexInReflowedDocument"]?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageIndexInReflowedDocument'"),
                pageSpreadSlot = node["pageSpreadSlot"]?.let { node ->
                    PageSpreadSlot.parse(node)
                } ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageSpreadSlot'"),
                rangeLocator = node["rangeLocator"]?.let { node ->
                    when (node) {
                        is ObjectNode -> SimpleLocatorData.parse(node)
                        else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $node")
                    }
                } ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'rangeLocator'"),
                readerDocumentIndexInSpine = node["readerDocumentIndexInSpine"]?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'readerDocumentIndexInSpine'"),
                startLocator = node["startLocator"]?.let { node ->
                    when (node) {
                        is ObjectNode -> SimpleLocatorData.parse(node)
                        else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $node")
                    }
                } ?: throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'startLocator'"),
            )
        }
    }
}
