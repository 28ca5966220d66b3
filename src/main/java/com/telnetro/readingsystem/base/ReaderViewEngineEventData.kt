/*
 * Models an engine event raised by the reader view as an object type plus an event type. The base
 * class's serializer writes it to a JsonGenerator, and parse rebuilds it from a Jackson
 * ObjectNode.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class ReaderViewEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.READER_VIEW_ENGINE_EVENT,

    type: EngineEventDataType
) : EngineEventData(objectType, type) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewEngineEventData {
            return ReaderViewEngineEventData(
                objectType = node.get("objectType")?.let {
                    EngineEventDataObjectType.parse(it)
                } ?: EngineEventDataObjectType.READER_VIEW_ENGINE_EVENT,
                type = (node.get("type")?.let {
                    EngineEventDataType.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing ReaderViewEngineEventData: 'type'"))
            )
        }
    }
}
