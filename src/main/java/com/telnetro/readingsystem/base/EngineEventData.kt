/*
 * A base event record holding an object kind and an event type, with JSON reading and writing.
 * parse builds only this base class. serialize is open so that subclasses can add their fields
 * after these two.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
Common event data object.

* @property objectType Object used to represent this JSON object in serialized format.
* @property type Event data type.

*/
open class EngineEventData(
    val objectType: EngineEventDataObjectType = EngineEventDataObjectType.ENGINE_EVENT,
    val type: EngineEventDataType
) {
    companion object {

        @Suppress("UNUSED_VARIABLE")
        fun parse(node: ObjectNode): EngineEventData {
            // A missing objectType defaults to the generic ENGINE_EVENT kind, but a missing type
            // throws.
            val objectType: EngineEventDataObjectType = node["objectType"]
                ?.let { EngineEventDataObjectType.parse(it) }
                ?: EngineEventDataObjectType.ENGINE_EVENT

            val type: EngineEventDataType = node["type"]
                ?.let { EngineEventDataType.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing EngineEventData: 'type'")

            return EngineEventData(
                type = type,
                objectType = objectType
            )
        }

    }


    /**
     * Writes only field names and values, with no enclosing braces. Overrides can therefore call
     * this method first and then add their own fields to the same object, which the caller opens
     * and closes.
     */
    open fun serialize(generator: JsonGenerator) {
        generator.run {

            writeFieldName("objectType")
            objectType.serialize(this)


            writeFieldName("type")
            type.serialize(this)
        }
    }
}
