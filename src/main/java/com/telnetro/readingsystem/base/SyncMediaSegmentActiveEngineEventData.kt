/*
 * Carries a sync media event that names the segment that became active, by index, along with its
 * list of targets, on top of the shared SyncMediaEngineEventData fields. serialize lets the
 * superclass write the inherited fields and then appends segmentIndex and a targets array. parse
 * reads an ObjectNode back into the class and hands nested objects to
 * SyncMediaTimelinePositionData.parse and SyncMediaSegmentTargetData.parse. Every property except
 * objectType is required. A missing property, or a non-object where an object is expected, ends
 * parsing with an IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * objectType defaults to the active-segment constant, so callers usually pass only the other
 * values; parse replaces it only when the JSON has its own objectType.
 */
public class SyncMediaSegmentActiveEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    public val segmentIndex: Int,
    public val targets: List<SyncMediaSegmentTargetData>
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition) {

    public override fun serialize(generator: JsonGenerator) {
        // Only field names and values are written, so the caller must open the enclosing JSON
        // object before this call and close it afterwards.
        super.serialize(generator)

        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)

        generator.writeFieldName("targets")
        generator.writeStartArray()
        targets.forEach {
            // Each target's serialize is wrapped in start and end object calls here, so it writes
            // only its own fields; an empty list gives an empty array.
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    public companion object {
        public fun parse(node: ObjectNode): SyncMediaSegmentActiveEngineEventData {
            val objectTypeProp = node.get("objectType")
            val objectTypeField = if (objectTypeProp == null) EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT else EngineEventDataObjectType.parse(objectTypeProp)

            val typeProp = node.get("type")
            val typeField: EngineEventDataType = if (typeProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'type'") else EngineEventDataType.parse(typeProp)

            val approximateElapsedTimeMsProp = node.get("approximateElapsedTimeMs")
            // Jackson returns a node for an explicit JSON null, so that value passes the null
            // check, and asInt then gives 0, as it does for text that is not a number.
            val approximateElapsedTimeMsField = if (approximateElapsedTimeMsProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'approximateElapsedTimeMs'") else approximateElapsedTimeMsProp.asInt()

            val syncMediaTimelinePositionProp = node.get("syncMediaTimelinePosition")
            val syncMediaTimelinePositionField = if (syncMediaTimelinePositionProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'syncMediaTimelinePosition'") else {
                if (syncMediaTimelinePositionProp is ObjectNode) {
                    SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionProp)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionProp")
                }
            }

            val segmentIndexProp = node.get("segmentIndex")
            val segmentIndexField = if (segmentIndexProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'segmentIndex'") else segmentIndexProp.asInt()

            val targetsProp = node.get("targets")
            val targetsField = if (targetsProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'targets'") else {
                // map walks the node's children: array elements in order, the values of an object,
                // and nothing for a scalar, so a scalar gives an empty target list.
                targetsProp.map {
                    if (it is ObjectNode) {
                        SyncMediaSegmentTargetData.parse(it)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentTargetData. Actual: $it")
                    }
                }
            }

            return SyncMediaSegmentActiveEngineEventData(objectType = objectTypeField, type = typeField, approximateElapsedTimeMs = approximateElapsedTimeMsField, syncMediaTimelinePosition = syncMediaTimelinePositionField, segmentIndex = segmentIndexField, targets = targetsField)
        }
    }
}
