/*
 * Carries a sync media event reporting that a segment's estimated duration changed, holding the
 * segment index and both the previous and the new duration in milliseconds, alongside the shared
 * SyncMediaEngineEventData fields. serialize lets the superclass write the inherited fields and
 * then appends the three numbers, so the caller supplies the surrounding object. parse is the
 * reading side. It takes objectType from the JSON or falls back to the duration-changed constant,
 * requires every other property, and throws an IOException naming the first missing property it
 * finds.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
* A new estimated duration for an active sync media segment is available.
*/

public class SyncMediaSegmentDurationChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    public val newDurationMs: Int,
    public val oldDurationMs: Int,
    public val segmentIndex: Int
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition) {

    public override fun serialize(generator: JsonGenerator) {
        // The inherited fields are written before the three numbers; no object is opened or closed
        // here, so the generator must already be inside one.
        super.serialize(generator)

        generator.writeFieldName("newDurationMs")
        generator.writeNumber(newDurationMs)

        generator.writeFieldName("oldDurationMs")
        generator.writeNumber(oldDurationMs)

        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)
    }

    public companion object {
        public fun parse(node: ObjectNode): SyncMediaSegmentDurationChangedEngineEventData {
            val objectTypeProp = node.get("objectType")
            // Unlike the required properties below, a missing objectType is not an error; the
            // default constant is used instead.
            val objectTypeField = if (objectTypeProp == null) EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT else EngineEventDataObjectType.parse(objectTypeProp)

            val typeProp = node.get("type")
            val typeField: EngineEventDataType = if (typeProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'type'") else EngineEventDataType.parse(typeProp)

            val approximateElapsedTimeMsProp = node.get("approximateElapsedTimeMs")
            val approximateElapsedTimeMsField = if (approximateElapsedTimeMsProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'approximateElapsedTimeMs'") else approximateElapsedTimeMsProp.asInt()

            val syncMediaTimelinePositionProp = node.get("syncMediaTimelinePosition")
            val syncMediaTimelinePositionField = if (syncMediaTimelinePositionProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'syncMediaTimelinePosition'") else {
                // A timeline position that is present but is an array or a scalar is rejected here
                // instead of being passed to SyncMediaTimelinePositionData.parse.
                if (syncMediaTimelinePositionProp is ObjectNode) {
                    SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionProp)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionProp")
                }
            }

            val newDurationMsProp = node.get("newDurationMs")
            // An explicit JSON null or non-numeric text is still a node, so it passes this check,
            // and asInt turns it into 0.
            val newDurationMsField = if (newDurationMsProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'newDurationMs'") else newDurationMsProp.asInt()

            val oldDurationMsProp = node.get("oldDurationMs")
            // The old and new durations are parsed separately and nothing compares them, so equal
            // values or a decrease are accepted.
            val oldDurationMsField = if (oldDurationMsProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'oldDurationMs'") else oldDurationMsProp.asInt()

            val segmentIndexProp = node.get("segmentIndex")
            val segmentIndexField = if (segmentIndexProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'segmentIndex'") else segmentIndexProp.asInt()

            // Named arguments make this call independent of the constructor's parameter order,
            // which starts with objectType rather than type.
            return SyncMediaSegmentDurationChangedEngineEventData(type = typeField, objectType = objectTypeField, approximateElapsedTimeMs = approximateElapsedTimeMsField, syncMediaTimelinePosition = syncMediaTimelinePositionField, newDurationMs = newDurationMsField, oldDurationMs = oldDurationMsField, segmentIndex = segmentIndexField)
        }
    }
}
