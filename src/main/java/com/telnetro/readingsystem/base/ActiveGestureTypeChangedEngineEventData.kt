/*
 * Carries a change of the active gesture type as an old and a new value, either of which may be
 * null, and converts it to and from JSON. parse reads an ObjectNode field by field and passes the
 * values to the constructor. serialize writes the parent's fields first and then the two gesture
 * fields, always writing both keys so that parse can read its own output back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
Event data sent when the active gesture type changes.

* @property type Event data type.

*/
class ActiveGestureTypeChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT,
    type: EngineEventDataType,
    val newGestureType: ReaderViewGestureType?,


    val oldGestureType: ReaderViewGestureType?,
) : ReaderViewEngineEventData(objectType, type) {

    companion object {

        @Suppress("UNUSED_VARIABLE")
        fun parse(node: ObjectNode): ActiveGestureTypeChangedEngineEventData {
            // A missing objectType does not fail; it falls back to this class's own kind.
            val objectType: EngineEventDataObjectType =
                node["objectType"]?.let { EngineEventDataObjectType.parse(it) }
                    ?: EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT

            // Unlike objectType, type has no default, so a missing key raises an IOException.
            val type: EngineEventDataType = node["type"]
                ?.let { EngineEventDataType.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'type'")

            // The key must exist even when it holds no value. A missing key throws, while an
            // explicit JSON null gives a null gesture type.
            val newGestureTypeNode: JsonNode = node["newGestureType"]
                ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'newGestureType'")
            val newGestureType: ReaderViewGestureType? =
                if (newGestureTypeNode.isNull) null else ReaderViewGestureType.parse(newGestureTypeNode)

            // The same rule as for newGestureType applies: the key is required, but its value may
            // be null.
            val oldGestureTypeNode: JsonNode = node["oldGestureType"]
                ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'oldGestureType'")
            val oldGestureType: ReaderViewGestureType? =
                if (oldGestureTypeNode.isNull) null else ReaderViewGestureType.parse(oldGestureTypeNode)

            return ActiveGestureTypeChangedEngineEventData(objectType,type,newGestureType,oldGestureType)
        }

    }

    override fun serialize(generator: JsonGenerator) {
        // The inherited fields are written before this class's fields. Nothing in this method
        // opens or closes the JSON object, so the caller must do that around the call.
        super.serialize(generator)

        generator.apply {

            if (newGestureType != null) {
                writeFieldName("newGestureType")
                newGestureType.serialize(this)
            } else {
                // An explicit null keeps the key present, and parse rejects a missing key.
                writeNullField("newGestureType")
            }

            if (oldGestureType != null) {
                writeFieldName("oldGestureType")
                oldGestureType.serialize(this)
            } else {
                writeNullField("oldGestureType")
            }

        }
    }
}
