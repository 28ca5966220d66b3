/*
 * Converts a visible-content result (an optional bounding rect, a locator and a list of rects)
 * between Kotlin and JSON. serialize writes only fields, so the caller opens and closes the
 * surrounding object, while each nested value and rects item gets its own object around its
 * writer's output. parse mirrors this through each type's parse method and throws IOException when
 * a required key is absent or holds a non-object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.Rect
import app.locator.SimpleLocatorData
import java.io.IOException

data class VisibleContentRectsResultData(
    val boundingClientRect: Rect?,
    val locator: SimpleLocatorData,
    val rects: List<VisibleContentRectData>
) {
    fun serialize(generator: JsonGenerator) {
        if (this.boundingClientRect != null) {
            generator.writeFieldName("boundingClientRect")
            generator.writeStartObject()
            this.boundingClientRect.writeTo(generator)
            generator.writeEndObject()
        } else {
            // An explicit null keeps the key present, which parse requires.
            generator.writeNullField("boundingClientRect")
        }
        generator.writeFieldName("locator")
        generator.writeStartObject()
        this.locator.writeTo(generator)
        generator.writeEndObject()
        generator.writeFieldName("rects")
        generator.writeStartArray()
        this.rects.forEach { item ->
            generator.writeStartObject()
            // Item serialize writes bare fields, hence the object opened and closed around each
            // one.
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): VisibleContentRectsResultData {
            // locator and rects throw when absent, and every rects element must be an object; a
            // JSON null locator is not treated as missing but fails the object check.
            return VisibleContentRectsResultData(
                boundingClientRect = node["boundingClientRect"].let { node ->
                    when {
                        // Although nullable, boundingClientRect must be present: an absent key
                        // throws, while a JSON null yields null.
                        node == null -> throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: 'boundingClientRect'")
                        node.isNull -> null
                        node is ObjectNode -> Rect.parse(node)
                        else -> throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $node")
                    }
                },
                locator = node["locator"]?.let { node ->
                    when (node) {
                        is ObjectNode -> SimpleLocatorData.parse(node)
                        else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $node")
                    }
                } ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: 'locator'"),
                rects = node["rects"]?.let { node ->
                    node.map { node ->
                        when (node) {
                            is ObjectNode -> VisibleContentRectData.parse(node)
                            else -> throw IOException("JsonParser: Expected an object when parsing VisibleContentRectData. Actual: $node")
                        }
                    }
                } ?: throw IOException("JsonParser: Property missing when parsing VisibleContentRectsResultData: 'rects'"),
            )
        }
    }
}
