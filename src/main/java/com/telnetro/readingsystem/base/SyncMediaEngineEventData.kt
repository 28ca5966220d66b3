/*
 * Converts a sync-media engine event between a Jackson ObjectNode and JSON output, on top of the
 * fields handled by EngineEventData. parse reads each property by key, builds the nested timeline
 * position with SyncMediaTimelinePositionData.parse, and calls the constructor. serialize lets the
 * superclass write its fields first, then appends the elapsed time and the position. serialize
 * writes only field names and values, so the caller must open the enclosing object before the call
 * and close it after, as this class does for the nested position.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Open so that SyncMediaErrorEngineEventData can extend it and pass a different objectType through
 * the constructor.
 */
open class SyncMediaEngineEventData constructor(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT,
    type: EngineEventDataType,
    val approximateElapsedTimeMs: Int,
    val syncMediaTimelinePosition: SyncMediaTimelinePositionData
) : EngineEventData(
    objectType,
    type
) {
    companion object {
        fun parse(node: ObjectNode): SyncMediaEngineEventData {
            val objectTypeNode = node.get("objectType")
            // A missing key falls back to SYNC_MEDIA_ENGINE_EVENT, but a key that is present, even
            // as JSON null, is handed to EngineEventDataObjectType.parse.
            val objectType = if (objectTypeNode == null) EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT else EngineEventDataObjectType.parse(
                objectTypeNode
            )

            val typeNode = node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node.get("approximateElapsedTimeMs")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'approximateElapsedTimeMs'")
            // asInt does not check the JSON type: the text "12" gives 12, while non-numeric text
            // or JSON null gives 0.
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node.get("syncMediaTimelinePosition")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'syncMediaTimelinePosition'")
            // The position must be a JSON object, so null or an array fails here with IOException.
            val syncMediaTimelinePosition =
                if (syncMediaTimelinePositionNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode") else SyncMediaTimelinePositionData.parse(
                    syncMediaTimelinePositionNode
                )

            return SyncMediaEngineEventData(
                objectType = objectType,
                type = type,
                approximateElapsedTimeMs = approximateElapsedTimeMs,
                syncMediaTimelinePosition = syncMediaTimelinePosition
            )
        }
    }

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)

        with(generator) {
            writeFieldName("approximateElapsedTimeMs")
            writeNumber(approximateElapsedTimeMs)
        }

        with(generator) {
            writeFieldName("syncMediaTimelinePosition")
            // The position's serialize writes only its fields, so the braces of the nested object
            // are written around it here.
            writeStartObject()
            syncMediaTimelinePosition.serialize(generator)
            writeEndObject()
        }
    }
}
