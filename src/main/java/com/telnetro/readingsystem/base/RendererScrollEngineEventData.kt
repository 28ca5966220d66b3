package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Contains information about a renderer scroll. An event of this type has its EngineEventDataObjectType value set to RENDERER_SCROLL_ENGINE_EVENT
 */
class RendererScrollEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.RENDERER_SCROLL_ENGINE_EVENT,
    // Specifies the type of event data.
    type: EngineEventDataType,
) : ReaderViewEngineEventData(objectType, type) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): RendererScrollEngineEventData {
            return RendererScrollEngineEventData(
                objectType = node.get("objectType")?.let {
                    EngineEventDataObjectType.parse(it)
                } ?: EngineEventDataObjectType.RENDERER_SCROLL_ENGINE_EVENT,
                type = node.get("type")?.let {
                    EngineEventDataType.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing RendererScrollEngineEventData: 'type'")
            )
        }
    }
}
