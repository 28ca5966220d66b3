/*
 * Models the three sync-media responses that arrive over the native bridge and converts them to
 * and from Jackson JSON. Each response carries one optional payload: a timeline range, a timeline
 * position or a locator. The outer companion parse reads the "type" text and passes the whole node
 * to the matching subclass parse. That parse requires the payload field and accepts JSON null or
 * an object. Serialization runs the other way: the base NativeBridgeMessage part is written first,
 * then the one payload field, as null or as an object around the payload's own output.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.locator.SimpleLocatorData
import java.io.IOException

internal sealed class SyncMediaIncomingResponse : NativeBridgeMessage {
    /**
     * The private constructor keeps the responses closed to the nested classes. Each class passes
     * the type string that the companion parse matches on, so renaming one string without the
     * other makes that message unparseable.
     */
    private constructor(type: String) : super(type)

    /**
     * Only forwards to NativeBridgeMessage. Each subclass calls super.serialize before its own
     * field, so the base part comes first in the object.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Null serializes as "timelineRangeData": null rather than leaving the field out, and parse
     * requires the field to be present.
     */
    internal class FetchTimelineRange(val timelineRangeData: SyncMediaTimelineRangeData?) : SyncMediaIncomingResponse("ISyncMediaFetchTimelineRangeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineRangeData");
            // The engine found nothing: an explicit null.
            if (timelineRangeData == null) return generator.writeNull()
            // The payload's serialize runs between these brackets, so it must add fields only, not
            // open its own object.
            generator.writeStartObject()
            timelineRangeData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchTimelineRange {
                // Missing and non-object payloads both fail with IOException. A JSON null means the
                // engine found nothing, and parses as null.
                val timelineRangeDataNode = node.get("timelineRangeData") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineRangeData'")
                var timelineRangeData: SyncMediaTimelineRangeData?
                if (timelineRangeDataNode.isNull) {
                    timelineRangeData = null
                } else if (timelineRangeDataNode is ObjectNode) {
                    timelineRangeData = SyncMediaTimelineRangeData.parse(timelineRangeDataNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: " + timelineRangeDataNode)
                }

                return FetchTimelineRange(timelineRangeData)
            }
        }
    }

    /**
     * Same shape as FetchTimelineRange, for a timeline position. A number or string payload throws
     * in parse, as it does there.
     */
    internal class FetchTimelinePosition(val timelinePositionData: SyncMediaTimelinePositionData?) : SyncMediaIncomingResponse("ISyncMediaFetchTimelinePositionResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelinePositionData");
            // The engine found nothing: an explicit null.
            if (timelinePositionData == null) return generator.writeNull()
            generator.writeStartObject()
            timelinePositionData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchTimelinePosition {
                // The presence check comes before the null check. A node without
                // timelinePositionData fails, while "timelinePositionData": null parses to a null
                // payload.
                val timelinePositionDataNode = node.get("timelinePositionData") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelinePositionData'")
                var timelinePositionData: SyncMediaTimelinePositionData?
                if (timelinePositionDataNode.isNull) {
                    timelinePositionData = null
                } else if (timelinePositionDataNode is ObjectNode) {
                    timelinePositionData = SyncMediaTimelinePositionData.parse(timelinePositionDataNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + timelinePositionDataNode)
                }

                return FetchTimelinePosition(timelinePositionData)
            }
        }
    }

    internal class FetchLocator(val locator: SimpleLocatorData?) : SyncMediaIncomingResponse("ISyncMediaFetchLocatorResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator");
            // The engine found nothing: an explicit null.
            if (locator == null) return generator.writeNull()
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocator {
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'locator'")
                var locator: SimpleLocatorData?
                if (locatorNode.isNull) {
                    locator = null
                } else if (locatorNode is ObjectNode) {
                    locator = SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                }

                return FetchLocator(locator)
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaIncomingResponse {
            // A missing "type" leaves type null, which matches no branch and reports 'null' in the
            // error. A request type such as "ISyncMediaFetchLocatorRequest" also throws here.
            return when (val type = node.get("type")?.asText()) {
                "ISyncMediaFetchTimelineRangeResponse" -> FetchTimelineRange.parse(node)
                "ISyncMediaFetchTimelinePositionResponse" -> FetchTimelinePosition.parse(node)
                "ISyncMediaFetchLocatorResponse" -> FetchLocator.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing SyncMediaIncomingResponse: '$type'")
            }
        }
    }
}
