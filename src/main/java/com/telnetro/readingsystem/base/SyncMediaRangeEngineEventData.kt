/*
 * Writes a range engine event to JSON and reads it back. serialize first writes the base event
 * fields through the superclass, then the playback range as a nested object, then the reason only
 * when one is set. The companion parse reads the same fields from a Jackson ObjectNode. It
 * defaults objectType, requires type, elapsed time, timeline position and range, and treats reason
 * as optional. A missing required field or a nested value that is not an object fails with an
 * IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Engine event data for synchronized media playback range events. Extends [SyncMediaEngineEventData] with the
 * affected playback range and, optionally, the reason that the range was removed.
 */
public class SyncMediaRangeEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_RANGE_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    public val playbackRange: SyncMediaPlaybackRangeData,
    public val reason: SyncMediaRangePlaybackRemoveReason? = null
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition) {

    override fun serialize(generator: JsonGenerator) {
        // The base fields go first, so this object holds the parent's properties before the
        // range-specific ones.
        super.serialize(generator)

        generator.writeFieldName("playbackRange")
        // The range serializer is wrapped in its own start and end object, so the range nests as a
        // JSON object under the field name.
        generator.writeStartObject()
        playbackRange.serialize(generator)
        generator.writeEndObject()

        // A null reason writes no field at all, which matches parse treating an absent 'reason' as
        // null.
        reason?.let { value ->
            generator.writeFieldName("reason")
            value.serialize(generator)
        }
    }

    internal companion object {
        fun parse(node: ObjectNode): SyncMediaRangeEngineEventData {
            val objectTypeParam = node["objectType"]
            // An absent objectType falls back to the same range-event default that the constructor
            // uses.
            val objectType = if (objectTypeParam == null) EngineEventDataObjectType.SYNC_MEDIA_RANGE_ENGINE_EVENT else EngineEventDataObjectType.parse(objectTypeParam)
            val typeParam = node["type"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeParam)
            val approximateElapsedTimeMsParam = node["approximateElapsedTimeMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'approximateElapsedTimeMs'")
            // Jackson's asInt gives 0 for a value it cannot convert, so the text "abc" yields 0,
            // while the text "42" yields 42.
            val approximateElapsedTimeMs = approximateElapsedTimeMsParam.asInt()
            val syncMediaTimelinePositionParam = node["syncMediaTimelinePosition"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'syncMediaTimelinePosition'")
            // SyncMediaTimelinePositionData.parse takes an ObjectNode, so an array or scalar is
            // rejected here first.
            if (syncMediaTimelinePositionParam !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${syncMediaTimelinePositionParam}")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionParam)
            val playbackRangeParam = node["playbackRange"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'playbackRange'")
            if (playbackRangeParam !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeData. Actual: ${playbackRangeParam}")
            }
            val playbackRange = SyncMediaPlaybackRangeData.parse(playbackRangeParam)
            val reasonParam = node["reason"]
            // An explicit JSON null arrives as a NullNode rather than Kotlin null, so it goes to
            // parse, where the text "null" is not in the map and parse throws.
            val reason = if (reasonParam == null) null else SyncMediaRangePlaybackRemoveReason.parse(reasonParam)
            // The arguments are positional and must follow the constructor order.
            return SyncMediaRangeEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition, playbackRange, reason)
        }
    }
}
