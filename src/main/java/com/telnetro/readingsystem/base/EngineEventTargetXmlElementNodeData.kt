/*
 * Extends the target node data with an XML element's attributes, namespace URI, name and prefix,
 * and writes and reads them as JSON fields. serialize first lets the base class write nodeType and
 * parent, then appends its own fields to the same open object, so both parts share one JSON
 * object. parse mirrors this but reads the parent chain with its own parser, so every ancestor
 * comes back as this type.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.AttributeData
import java.io.IOException

/**
 * The parent must also be an XML element node, a narrower type than the base class allows.
 */
public open class EngineEventTargetXmlElementNodeData(
    nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.XML_ELEMENT,
    parent: EngineEventTargetXmlElementNodeData?,
    public val attributes: List<AttributeData>,
    public val namespaceURI: String?,
    public val nodeName: String,
    public val prefix: String?
) : EngineEventTargetNodeData( nodeType = nodeType, parent = parent ) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("attributes")
        generator.writeStartArray()
        // Each attribute writes only its fields, so each one is wrapped in its own object inside
        // the array.
        this.attributes.forEach {
            generator.writeStartObject()
            it.writeTo(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        // Nullable strings are written as explicit nulls because parse requires each key to be
        // present.
        if (this.namespaceURI != null) {
            generator.writeFieldName("namespaceURI")
            generator.writeString(this.namespaceURI)
        } else {
            generator.writeNullField("namespaceURI")
        }
        generator.writeFieldName("nodeName")
        generator.writeString(this.nodeName)
        if (this.prefix != null) {
            generator.writeFieldName("prefix")
            generator.writeString(this.prefix)
        } else {
            generator.writeNullField("prefix")
        }
    }

    public companion object {
        /**
         * Unlike the base parser, nodeType defaults to XML_ELEMENT when missing; a JSON null reads
         * as 0 and so gives UNKNOWN.
         */
        public fun parse(node: ObjectNode): EngineEventTargetXmlElementNodeData =
            EngineEventTargetXmlElementNodeData(
                nodeType = node.get("nodeType")?.let { EngineEventTargetNodeType.parse(it) }
                    ?: EngineEventTargetNodeType.XML_ELEMENT,
                parent = this@Companion.run {
                    val field = node.get("parent")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'parent'")
                    if (field.isNull) null
                    else if (field is ObjectNode) {
                        // The parent is parsed as this type whatever its nodeType says, unlike the
                        // dispatch in the base parser.
                        EngineEventTargetXmlElementNodeData.parse(field)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: $field")
                    }
                },
                attributes = run {
                    val field = node.get("attributes")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'attributes'")
                    // Mapping walks the node's elements: an array yields one entry per item, while
                    // a JSON null or a scalar has no elements and gives an empty list.
                    field.map {
                        if (it is ObjectNode) {
                            AttributeData.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing AttributeData. Actual: $it")
                        }
                    }
                },
                namespaceURI = this@Companion.run {
                    // namespaceURI and prefix keep a JSON null as a Kotlin null; any other value
                    // is taken as text.
                    val field = node.get("namespaceURI")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'namespaceURI'")
                    if (field.isNull) null
                    else field.asText()
                },
                nodeName = this@Companion.run {
                    val field = node.get("nodeName")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'nodeName'")
                    field.asText()
                },
                prefix = this@Companion.run {
                    val field = node.get("prefix")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'prefix'")
                    if (field.isNull) null
                    else field.asText()
                }
            )
    }
}
