/*
 * Describes one on-screen box, an element or a line box, by its client rect, a locator inside it,
 * optional target node data and its type, and converts it to and from JSON with Jackson.
 * clientRect, locator and type are required in both directions, while nodeData is left out when
 * null. Because nodeData is typed by its base class, parse picks the concrete subclass from the
 * nodeType field, so the serialized form of each subclass has to carry that field for a round trip
 * to succeed.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.Rect
import app.locator.SimpleLocatorData
import java.io.IOException

/**
 * Contains information about the location of a single box or element on the screen.
 */
public data class VisibleContentRectData(
    /**
     * The location and size of the box.
     */
    public val clientRect: Rect,

    /**
     * A locator that is contained within the box.
     */
    public val locator: SimpleLocatorData,

    /**
     * The target node data.
     */
    public val nodeData: EngineEventTargetNodeData? = null,

    /**
     * The type indicates whether the box represents an element or a line box.
     */
    public val type: VisibleContentRectType
) {
    /**
     * Writes fields into an object the caller has opened; clientRect and locator write only their
     * contents, so the braces around them are added here.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("clientRect")
        generator.writeStartObject()
        this.clientRect.let { v ->
            v.writeTo(generator)
        }
        generator.writeEndObject()

        generator.writeFieldName("locator")
        generator.writeStartObject()
        this.locator.let { v ->
            v.writeTo(generator)
        }
        generator.writeEndObject()

        // A null nodeData is omitted rather than written as null, which matches parse treating a
        // missing key as null.
        if (this.nodeData != null) {
            generator.writeFieldName("nodeData")
            generator.writeStartObject()
            this.nodeData.let { v ->
                v.serialize(generator)
            }
            generator.writeEndObject()
        }

        // type is written as a bare number, not an object, so no braces are needed.
        generator.writeFieldName("type")
        this.type.let { v ->
            v.serialize(generator)
        }
    }

    public companion object {
        public fun parse(node: ObjectNode): VisibleContentRectData {
            val clientRectNode = node["clientRect"] ?: throw IOException(
                "JsonParser: Property missing when parsing VisibleContentRectData: 'clientRect'"
            )
            val clientRectValue = if (!(clientRectNode is ObjectNode)) {
                throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $clientRectNode")
            } else {
                Rect.parse(clientRectNode)
            }

            val locatorNode = node["locator"] ?: throw IOException(
                "JsonParser: Property missing when parsing VisibleContentRectData: 'locator'"
            )
            val locatorValue = if (!(locatorNode is ObjectNode)) {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
            } else {
                SimpleLocatorData.parse(locatorNode)
            }

            val nodeDataNode = node["nodeData"]
            // Only a missing key yields null; an explicit JSON null fails the object check below.
            val nodeDataValue = if (nodeDataNode == null) {
                null
            } else {
                if (!(nodeDataNode is ObjectNode)) {
                    throw IOException(
                        "JsonParser: Expected an object when parsing EngineEventTargetNodeData. Actual: $nodeDataNode"
                    )
                }

                // The nodeType discriminator selects the concrete subclass: 0 base, 1 XML element,
                // 101 sync-media XML element. A missing nodeType is rejected like an unknown one.
                val subtype = nodeDataNode["nodeType"]?.asText()
                // For example nodeType 1, whether given as a number or a string, becomes "1"
                // through asText and selects the XML-element parser.
                when (subtype) {
                    "0" -> EngineEventTargetNodeData.parse(nodeDataNode)
                    "1" -> EngineEventTargetXmlElementNodeData.parse(nodeDataNode)
                    "101" -> SyncMediaEngineEventTargetXmlElementNodeData.parse(nodeDataNode)
                    else -> throw IOException(
                        "JsonParser: Unknown subtype value when parsing EngineEventTargetNodeData: '$subtype'"
                    )
                }
            }

            val typeNode = node["type"] ?: throw IOException(
                "JsonParser: Property missing when parsing VisibleContentRectData: 'type'"
            )
            // Any node whose asInt matches a known value is accepted; anything else makes
            // VisibleContentRectType.parse throw.
            val typeValue = VisibleContentRectType.parse(typeNode)

            return VisibleContentRectData(
                clientRect = clientRectValue,
                locator = locatorValue,
                nodeData = nodeDataValue,
                type = typeValue
            )
        }
    }
}
