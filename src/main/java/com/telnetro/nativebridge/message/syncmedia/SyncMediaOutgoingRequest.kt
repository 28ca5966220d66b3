/*
 * Models the three sync-media requests sent over the native bridge and converts them to and from
 * Jackson JSON. Each request names a timeline by an Int id and carries a non-null locator or
 * timeline position. Each serialize writes the base fields and the timelineId name, passes the id
 * and the next field's name to NumberFieldWriter, then runs the payload's serialize and a closing
 * writeEndObject. Each parse demands both fields and an object payload. Unlike the incoming
 * responses, a JSON null payload is rejected.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import serialization.NumberFieldWriter
import app.locator.SimpleLocatorData
import java.io.IOException

internal sealed class SyncMediaOutgoingRequest : NativeBridgeMessage {
    /**
     * Private, so the requests stay these three nested classes. Unlike SyncMediaIncomingResponse,
     * this class has no parse that dispatches on "type".
     */
    private constructor(type: String) : super(type)

    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    internal class FetchTimelineRange(val timelineId: Int, val locator: SimpleLocatorData) : SyncMediaOutgoingRequest("ISyncMediaFetchTimelineRangeRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            // NumberFieldWriter receives the value and the name of the next field, "locator", and
            // also opens that field's object. Unlike the incoming responses, no writeStartObject
            // is issued here before `locator.serialize`, yet `writeEndObject` follows it. Any
            // reordering of these steps must keep the generator's start and end calls balanced.
            NumberFieldWriter.write(generator, timelineId, "locator")
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchTimelineRange {
                val timelineIdNode = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineId'")
                // asInt does not fail on a wrong type: Jackson converts what it can and otherwise
                // yields 0. So "7" gives 7, 3.9 gives 3, and null or "abc" give 0 rather than an
                // IOException.
                val timelineId = timelineIdNode.asInt()
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'locator'")
                var locator: SimpleLocatorData
                // There is no isNull branch as in the incoming parse. A JSON null locator is not
                // an ObjectNode and throws, which keeps the locator property non-null.
                if (locatorNode is ObjectNode) {
                    locator = SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                }

                return FetchTimelineRange(timelineId, locator)
            }
        }
    }

    /**
     * Same layout as FetchTimelineRange. Both carry timelineId and locator, so only the type
     * string tells them apart on the wire.
     */
    internal class FetchTimelinePosition(val timelineId: Int, val locator: SimpleLocatorData) : SyncMediaOutgoingRequest("ISyncMediaFetchTimelinePositionRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            // The next-field name passed here is "locator", the field whose object
            // `locator.serialize` fills next.
            NumberFieldWriter.write(generator, timelineId, "locator")
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val timelineIdNode = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelineId'")
                val timelineId = timelineIdNode.asInt()
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'locator'")
                var locator: SimpleLocatorData
                if (locatorNode is ObjectNode) {
                    locator = SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                }

                return FetchTimelinePosition(timelineId, locator)
            }
        }
    }

    /**
     * Sends a timeline position instead of a locator, and names timelinePositionData as the field
     * after timelineId. The second argument to NumberFieldWriter must change along with the
     * serialize call beneath it.
     */
    internal class FetchLocator(val timelineId: Int, val timelinePositionData: SyncMediaTimelinePositionData) : SyncMediaOutgoingRequest("ISyncMediaFetchLocatorRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            NumberFieldWriter.write(generator, timelineId, "timelinePositionData")
            timelinePositionData.serialize(generator)
            // Same closing step as the other two requests. Any change to where this object is
            // opened must move with it.
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocator {
                val timelineIdNode = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelineId'")
                val timelineId = timelineIdNode.asInt()
                // Fields are checked in order. A message lacking both fields reports timelineId,
                // and timelinePositionData is still required when timelineId parsed.
                val timelinePositionDataNode = node.get("timelinePositionData") ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelinePositionData'")
                var timelinePositionData: SyncMediaTimelinePositionData
                if (timelinePositionDataNode is ObjectNode) {
                    timelinePositionData = SyncMediaTimelinePositionData.parse(timelinePositionDataNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + timelinePositionDataNode)
                }

                return FetchLocator(timelineId, timelinePositionData)
            }
        }
    }
}
