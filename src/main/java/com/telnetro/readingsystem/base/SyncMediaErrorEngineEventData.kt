/*
 * Carries a sync-media engine event that reports a player error. It extends
 * SyncMediaEngineEventData with the error text, an optional message, the error type, the paused
 * flag and the segment index. parse reads the four inherited properties again itself, because the
 * base parse returns only a base instance, and then reads the five error properties. Every key is
 * required, and only errorMessage may be null. serialize relies on the superclass chain for the
 * inherited fields, including the position, and then appends the error fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * objectType defaults to SYNC_MEDIA_ERROR_ENGINE_EVENT, so a caller that omits it gets the error
 * kind rather than the base class default.
 */
class SyncMediaErrorEngineEventData constructor(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    val error: String,
    val errorMessage: String?,
    val errorType: SyncMediaPlayerErrorType,
    val paused: Boolean,
    val segmentIndex: Int
) : SyncMediaEngineEventData(
    objectType = objectType,
    type = type,
    approximateElapsedTimeMs = approximateElapsedTimeMs,
    syncMediaTimelinePosition = syncMediaTimelinePosition
) {
    companion object {
        fun parse(node: ObjectNode): SyncMediaErrorEngineEventData {
            val objectTypeNode = node.get("objectType")
            // Unlike the base parse, a missing objectType falls back to the error kind.
            val objectType = if (objectTypeNode == null) EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT else EngineEventDataObjectType.parse(
                objectTypeNode
            )

            // The inherited fields are parsed here, not through SyncMediaEngineEventData.parse, so
            // the error messages name this class.
            val typeNode = node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node.get("approximateElapsedTimeMs")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'approximateElapsedTimeMs'")
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node.get("syncMediaTimelinePosition")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'syncMediaTimelinePosition'")
            val syncMediaTimelinePosition =
                if (syncMediaTimelinePositionNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode") else SyncMediaTimelinePositionData.parse(
                    syncMediaTimelinePositionNode
                )

            val errorNode = node.get("error")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'error'")
            // error is not nullable: a JSON null here becomes the text "null".
            val error = errorNode.asText()

            val errorMessageNode = node.get("errorMessage")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'errorMessage'")
            // The key must exist, but its value may be JSON null, which gives a Kotlin null.
            val errorMessage = if (errorMessageNode.isNull) null else errorMessageNode.asText()

            val errorTypeNode = node.get("errorType")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'errorType'")
            val errorType = SyncMediaPlayerErrorType.parse(errorTypeNode)

            val pausedNode = node.get("paused")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'paused'")
            // asBoolean gives true for JSON true and for the text "true", and for a number only
            // when it is non-zero. Any other text gives false.
            val paused = pausedNode.asBoolean()

            val segmentIndexNode = node.get("segmentIndex")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'segmentIndex'")
            // asInt does not check the JSON type, so non-numeric text or JSON null gives 0.
            val segmentIndex = segmentIndexNode.asInt()

            return SyncMediaErrorEngineEventData(
                objectType = objectType,
                type = type,
                approximateElapsedTimeMs = approximateElapsedTimeMs,
                syncMediaTimelinePosition = syncMediaTimelinePosition,
                error = error,
                errorMessage = errorMessage,
                errorType = errorType,
                paused = paused,
                segmentIndex = segmentIndex
            )
        }
    }

    override fun serialize(generator: JsonGenerator) {
        // The superclass writes the inherited fields, the elapsed time and the nested position
        // before the error fields.
        super.serialize(generator)

        with(generator) {
            writeFieldName("error")
            writeString(error)
        }

        // A null message is written as an explicit null field because parse requires the
        // errorMessage key to be present.
        if (errorMessage == null) {
            generator.writeNullField("errorMessage")
        } else {
            with(generator) {
                writeFieldName("errorMessage")
                writeString(errorMessage)
            }
        }

        with(generator) {
            writeFieldName("errorType")
            // SyncMediaPlayerErrorType writes its own value after the field name.
            errorType.serialize(generator)
        }

        with(generator) {
            writeFieldName("paused")
            writeBoolean(paused)
        }

        with(generator) {
            writeFieldName("segmentIndex")
            writeNumber(segmentIndex)
        }
    }
}
