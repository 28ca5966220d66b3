/*
 * Represents an XML element that a sync-media event targets, with a start and an end timeline
 * position, and converts it to and from JSON. parse requires every key except nodeType to be
 * present, even when its value is null. It builds the parent by calling itself recursively, so the
 * JSON for an element carries its whole ancestor chain nested inside it. serialize leaves the
 * inherited fields to EngineEventTargetXmlElementNodeData and then appends endPosition and
 * startPosition as nested objects.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.AttributeData
import java.io.IOException

/**
 * The parent has this same type, so every ancestor is also parsed as a sync-media element with its
 * own positions.
 */
class SyncMediaEngineEventTargetXmlElementNodeData constructor(
    nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.SYNC_MEDIA_XML_ELEMENT,
    parent: SyncMediaEngineEventTargetXmlElementNodeData?,
    attributes: List<AttributeData>,
    namespaceURI: String?,
    nodeName: String,
    prefix: String?,
    val endPosition: SyncMediaTimelinePositionData,
    val startPosition: SyncMediaTimelinePositionData
) : EngineEventTargetXmlElementNodeData(
    nodeType = nodeType,
    parent = parent,
    attributes = attributes,
    namespaceURI = namespaceURI,
    nodeName = nodeName,
    prefix = prefix
) {
    companion object {
        fun parse(node: ObjectNode): SyncMediaEngineEventTargetXmlElementNodeData {
            val nodeTypeNode = node.get("nodeType")
            // A missing nodeType falls back to SYNC_MEDIA_XML_ELEMENT.
            val nodeType = if (nodeTypeNode == null) EngineEventTargetNodeType.SYNC_MEDIA_XML_ELEMENT else EngineEventTargetNodeType.parse(
                nodeTypeNode
            )

            val parentNode = node.get("parent")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'parent'")
            // A JSON null parent marks the top of the chain. Otherwise recursion goes one level
            // per ancestor: an element whose parent has "parent": null results in two calls to
            // parse.
            val parent =
                if (parentNode.isNull) null else if (parentNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventTargetXmlElementNodeData. Actual: $parentNode") else SyncMediaEngineEventTargetXmlElementNodeData.parse(
                    parentNode
                )

            val attributesNode = node.get("attributes")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'attributes'")
            // Each array item must be a JSON object and is parsed with AttributeData.parse. The
            // first item that is not an object stops the whole parse with IOException, and an
            // empty array gives an empty list.
            val attributes = attributesNode.map { attributeNode ->
                if (attributeNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing AttributeData. Actual: $attributeNode") else AttributeData.parse(
                    attributeNode
                )
            }

            val namespaceURINode = node.get("namespaceURI")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'namespaceURI'")
            // JSON null maps to a Kotlin null. Any other value is read with asText, so the number
            // 5 becomes "5".
            val namespaceURI = if (namespaceURINode.isNull) null else namespaceURINode.asText()

            val nodeNameNode = node.get("nodeName")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'nodeName'")
            // nodeName is not nullable: a JSON null here is read by asText as the text "null".
            val nodeName = nodeNameNode.asText()

            val prefixNode = node.get("prefix")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'prefix'")
            val prefix = if (prefixNode.isNull) null else prefixNode.asText()

            val endPositionNode = node.get("endPosition")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'endPosition'")
            // Both positions are required objects. Reading them by key means their order in the
            // JSON does not matter.
            val endPosition =
                if (endPositionNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $endPositionNode") else SyncMediaTimelinePositionData.parse(
                    endPositionNode
                )

            val startPositionNode = node.get("startPosition")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'startPosition'")
            val startPosition =
                if (startPositionNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $startPositionNode") else SyncMediaTimelinePositionData.parse(
                    startPositionNode
                )

            return SyncMediaEngineEventTargetXmlElementNodeData(
                nodeType = nodeType,
                parent = parent,
                attributes = attributes,
                namespaceURI = namespaceURI,
                nodeName = nodeName,
                prefix = prefix,
                endPosition = endPosition,
                startPosition = startPosition
            )
        }
    }

    override fun serialize(generator: JsonGenerator) {
        // The superclass writes its own fields before the two positions are added below.
        super.serialize(generator)

        with(generator) {
            writeFieldName("endPosition")
            // The braces are written here because the position's serialize writes only its fields.
            writeStartObject()
            endPosition.serialize(generator)
            writeEndObject()
        }

        with(generator) {
            writeFieldName("startPosition")
            writeStartObject()
            startPosition.serialize(generator)
            writeEndObject()
        }
    }
}
