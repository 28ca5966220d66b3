/*
 * Converts an engine event target (framework component, locator, media type, XML element node
 * data, object type and spine index) to JSON fields and back through Jackson. serialize writes
 * only name and value pairs into an object the caller has already opened, and it wraps the nested
 * locator and node data in objects of their own. The companion parse reads the same keys from an
 * ObjectNode, so the output of serialize can be passed back to it. Every key except objectType
 * must be present when parsing, and a missing one raises IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.locator.SimpleLocatorData
import java.io.IOException

public open class EngineEventTargetData(
    public val frameworkComponent: EngineEventTargetFrameworkComponent,
    public val locator: SimpleLocatorData?,
    public val mediaType: String,
    public val nodeData: EngineEventTargetXmlElementNodeData?,
    public val objectType: EngineEventTargetObjectType = EngineEventTargetObjectType.ENGINE_EVENT_TARGET,
    public val readerDocumentIndexInSpine: Int?
) {
    /**
     * Writes no start or end object itself, so the caller opens and closes the enclosing object.
     * Absent nullable values are written as explicit JSON nulls so that parse, which requires each
     * key, can read them back.
     */
    public open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("frameworkComponent")
        this.frameworkComponent.serialize(generator)
        if (this.locator != null) {
            generator.writeFieldName("locator")
            // The nested serialize writes only fields, so the object braces are added here.
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("locator")
        }
        generator.writeFieldName("mediaType")
        generator.writeString(this.mediaType)
        if (this.nodeData != null) {
            generator.writeFieldName("nodeData")
            generator.writeStartObject()
            this.nodeData.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("nodeData")
        }
        generator.writeFieldName("objectType")
        this.objectType.serialize(generator)
        if (this.readerDocumentIndexInSpine != null) {
            generator.writeFieldName("readerDocumentIndexInSpine")
            generator.writeNumber(this.readerDocumentIndexInSpine)
        } else {
            generator.writeNullField("readerDocumentIndexInSpine")
        }
    }

    public companion object {
        /**
         * A missing objectType falls back to ENGINE_EVENT_TARGET. A JSON null there reads as the
         * text null, matches no constant and throws.
         */
        public fun parse(node: ObjectNode): EngineEventTargetData =
            EngineEventTargetData(
                frameworkComponent = EngineEventTargetFrameworkComponent.parse(
                    node.get("frameworkComponent")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'frameworkComponent'")
                ),
                locator = this@Companion.run {
                    val field = node.get("locator")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'locator'")
                    if (field.isNull) null
                    else if (field is ObjectNode) {
                        SimpleLocatorData.parse(field)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $field")
                    }
                },
                mediaType = this@Companion.run {
                    val field = node.get("mediaType")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'mediaType'")
                    field.asText()
                },
                nodeData = this@Companion.run {
                    val field = node.get("nodeData")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'nodeData'")
                    if (field.isNull) null
                    else if (field is ObjectNode) {
                        // Node data is always read as an XML element: its nodeType is not used to
                        // pick a subtype, unlike the parent parsing in EngineEventTargetNodeData.
                        EngineEventTargetXmlElementNodeData.parse(field)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: $field")
                    }
                },
                objectType = node.get("objectType")?.let { EngineEventTargetObjectType.parse(it) }
                    ?: EngineEventTargetObjectType.ENGINE_EVENT_TARGET,
                readerDocumentIndexInSpine = this@Companion.run {
                    val field = node.get("readerDocumentIndexInSpine")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'readerDocumentIndexInSpine'")
                    // asInt gives 0 for text that is not a number, so only a JSON null yields a
                    // null index.
                    if (field.isNull) null
                    else field.asInt()
                }
            )
    }
}
