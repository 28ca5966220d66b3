/*
 * Holds a media element's current time and duration in milliseconds, along with the media resource
 * and target of a reader view engine event, and converts it to and from Jackson JSON. serialize
 * lets the base class write its fields first, then writes the two numbers, then opens and closes a
 * nested object around mediaResource and around target. parse reads the same property names back.
 * objectType defaults to PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT when absent, while every other
 * property is required and its absence throws IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class PublicationMediaElementEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT,
    type: EngineEventDataType,
    public val currentTimeMs: Int,
    public val durationMs: Int,
    public val mediaResource: EngineEventMediaResourceData,
    public val target: EngineEventTargetData
): ReaderViewEngineEventData(objectType, type) {
    /**
     * Field names are written straight away, so the caller must already have started the enclosing
     * JSON object and must end it afterwards.
     */
    override fun serialize(generator: JsonGenerator) {
        // Calling super first puts the base class's fields ahead of this class's fields in the
        // output.
        super.serialize(generator)
        generator.writeFieldName("currentTimeMs")
        generator.writeNumber(this.currentTimeMs)
        generator.writeFieldName("durationMs")
        generator.writeNumber(this.durationMs)
        generator.writeFieldName("mediaResource")
        generator.writeStartObject()
        this.mediaResource.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("target")
        generator.writeStartObject()
        this.target.serialize(generator)
        generator.writeEndObject()
    }
    companion object {
        fun parse(node: ObjectNode): PublicationMediaElementEngineEventData {
            val _objectType: EngineEventDataObjectType
            val objectTypeNode = node.get("objectType")
            _objectType = if (objectTypeNode == null) EngineEventDataObjectType.PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT else
                EngineEventDataObjectType.parse(objectTypeNode)
            val _type: EngineEventDataType
            val typeNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'type'")
            _type = EngineEventDataType.parse(typeNode)
            val _currentTimeMs: Int
            val currentTimeMsNode = node.get("currentTimeMs") ?: throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'currentTimeMs'")
            // Jackson's asInt converts leniently instead of failing: 1500.7 becomes 1500, and text
            // that isn't a number becomes 0.
            _currentTimeMs = currentTimeMsNode.asInt()
            val _durationMs: Int
            val durationMsNode = node.get("durationMs") ?: throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'durationMs'")
            // durationMs is not checked against currentTimeMs, and each value is kept as read.
            _durationMs = durationMsNode.asInt()
            val _mediaResource: EngineEventMediaResourceData
            val mediaResourceNode = node.get("mediaResource")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'mediaResource'")
            // A value that is present but is not an object, such as a string or an array, is
            // rejected instead of parsed.
            if (mediaResourceNode is ObjectNode) {
                _mediaResource = EngineEventMediaResourceData.parse(mediaResourceNode)
            } else {
                throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: " + mediaResourceNode)
            }
            val _target: EngineEventTargetData
            val targetNode = node.get("target")
                    ?: throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'target'")
            if (targetNode is ObjectNode) {
                // The target's concrete class is chosen by its own objectType field; if that field
                // is absent, the unknown-subtype IOException is thrown.
                when (targetNode.get("objectType")?.asText()) {
                    "ENGINE_EVENT_TARGET" -> {
                        _target = EngineEventTargetData.parse(targetNode)
                    }
                    "SYNC_MEDIA_SEGMENT_TARGET" -> {
                        // The assignment to _target, which is declared as EngineEventTargetData,
                        // means SyncMediaSegmentTargetData is a subtype of it.
                        _target = SyncMediaSegmentTargetData.parse(targetNode)
                    }
                    else -> throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '" + targetNode.get("objectType")?.asText() + "'")

                }
            } else {
                throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: " + targetNode)
            }
            return PublicationMediaElementEngineEventData(_objectType, _type, _currentTimeMs, _durationMs, _mediaResource, _target)
        }
    }
}
