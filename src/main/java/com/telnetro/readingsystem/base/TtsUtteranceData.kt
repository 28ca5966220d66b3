/*
 * Describes one utterance handed to a synthesizer, with its id, character offset, source node data
 * and text, and maps it to and from JSON with Jackson. nodeData is always written, as JSON null
 * when absent, and parse requires the key to be present, so the field is mandatory on both sides
 * though nullable. serialize writes into an object the caller has opened; the nested values write
 * only their own fields, so the braces around them are added here.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import doc.model.LocalizableString
import java.io.IOException

public data class TtsUtteranceData(
    public val charOffset: Int,
    public val id: Int,
    public val nodeData: EngineEventTargetXmlElementNodeData?,
    public val text: LocalizableString
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("charOffset")
        generator.writeNumber(this.charOffset)

        generator.writeFieldName("id")
        generator.writeNumber(this.id)

        if (this.nodeData != null) {
            generator.writeFieldName("nodeData")
            generator.writeStartObject()
            this.nodeData.let { v ->
                v.serialize(generator)
            }
            generator.writeEndObject()
        } else {
            // An explicit null is written so that parse, which demands the key, accepts this
            // output.
            generator.writeNullField("nodeData")
        }

        generator.writeFieldName("text")
        generator.writeStartObject()
            this.text.writeTo(generator)
            generator.writeEndObject()
    }

    public companion object {
        public fun parse(node: ObjectNode): TtsUtteranceData {
            val charOffsetNode = node["charOffset"] ?: throw IOException(
                "JsonParser: Property missing when parsing TtsUtteranceData: 'charOffset'"
            )
            // asInt does not fail on non-numeric input; text that is not an integer becomes 0.
            val charOffsetValue = charOffsetNode.asInt()

            val idNode = node["id"] ?: throw IOException("JsonParser: Property missing when parsing TtsUtteranceData: 'id'")
            val idValue = idNode.asInt()

            val nodeDataNode = node["nodeData"] ?: throw IOException(
                "JsonParser: Property missing when parsing TtsUtteranceData: 'nodeData'"
            )
            // A present-but-null value maps to null; a missing key was already rejected above.
            val nodeDataValue = if (nodeDataNode.isNull) {
                null
            } else {
                if (!(nodeDataNode is ObjectNode)) {
                    throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: $nodeDataNode")
                }

                EngineEventTargetXmlElementNodeData.parse(nodeDataNode)
            }

            val textNode = node["text"] ?: throw IOException(
                "JsonParser: Property missing when parsing TtsUtteranceData: 'text'"
            )
            // text has no null form: a JSON null here fails the object check and throws.
            val textValue = if (!(textNode is ObjectNode)) {
                throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: $textNode")
            } else {
                LocalizableString.parse(textNode)
            }

            return TtsUtteranceData(
                charOffset = charOffsetValue,
                id = idValue,
                nodeData = nodeDataValue,
                text = textValue
            )
        }
    }
}
