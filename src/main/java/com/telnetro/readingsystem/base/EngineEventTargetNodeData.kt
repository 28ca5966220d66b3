/*
 * Holds one node of an event target's node chain, its type plus an optional parent, and converts
 * it to and from JSON fields. serialize writes the nodeType number, then the parent as a nested
 * object or null, into an object the caller opened. parse rebuilds the chain recursively and
 * chooses the parser for each parent from that parent's nodeType.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public open class EngineEventTargetNodeData(
    public val nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.UNKNOWN,
    public val parent: EngineEventTargetNodeData?
) {
    public open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("nodeType")
        this.nodeType.serialize(generator)
        if (this.parent != null) {
            generator.writeFieldName("parent")
            generator.writeStartObject()
            this.parent.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("parent")
        }
    }

    public companion object {
        /**
         * nodeType defaults to UNKNOWN when missing, yet the parent key is required even when its
         * value is null.
         */
        public fun parse(node: ObjectNode): EngineEventTargetNodeData =
            EngineEventTargetNodeData(
                nodeType = node.get("nodeType")?.let { EngineEventTargetNodeType.parse(it) }
                    ?: EngineEventTargetNodeType.UNKNOWN,
                parent = this@Companion.run {
                    val field = node.get("parent")
                        ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetNodeData: 'parent'")
                    // Example: a parent written with nodeType 101 is serialized as the number 101,
                    // its text is "101", and the sync media parser reads it. A parent with no
                    // nodeType throws instead of defaulting.
                    if (field.isNull) null
                    else if (field is ObjectNode) {
                        // The parent's subtype is picked by its nodeType value
                        when(field.get("nodeType")?.asText()) {
                            "0" -> EngineEventTargetNodeData.parse(field)
                            "1" -> EngineEventTargetXmlElementNodeData.parse(field)
                            "101" -> SyncMediaEngineEventTargetXmlElementNodeData.parse(field)
                            else -> throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetNodeData: '${field.get("nodeType")?.asText()}'")
                        }
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing EngineEventTargetNodeData. Actual: $field")
                    }
                }
            )
    }
}
