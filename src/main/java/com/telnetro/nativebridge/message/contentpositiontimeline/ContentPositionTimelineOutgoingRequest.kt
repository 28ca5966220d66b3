/*
 * Defines the request messages that query a content position timeline by its integer id, one
 * subclass per query, each tagged with its own type string passed to NativeBridgeMessage. Every
 * subclass writes its fields into the generator after the base class's output. Each reads its
 * fields back from a Jackson ObjectNode through its companion parse, which throws IOException for
 * a missing key. Three of the requests carry a SimpleLocatorData, framed as a nested JSON object
 * around SimpleLocatorData.writeTo on output and handed to SimpleLocatorData.parse on input. The
 * other two carry plain integer positions.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.locator.SimpleLocatorData
import java.io.IOException

// Requests sent to query a content position timeline.
sealed class ContentPositionTimelineOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * Each subclass calls this before writing its own fields, so whatever
     * NativeBridgeMessage.serialize emits comes first; the generator must already be inside an
     * open object, since only field names and values are written here and in the subclasses.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    // Requests the locator at a content position of a timeline.
    class FetchLocator(
        val timelineId: Int,
        val contentPosition: Int,
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchLocatorRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Fields are written as name/value pairs, and their order does not matter to parse,
            // which looks each key up by name.
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("contentPosition")
            generator.writeNumber(contentPosition)
        }
        companion object {
            fun parse(node: ObjectNode): FetchLocator {
                // A missing key fails with IOException, but a present key with a non-numeric or
                // null value is not rejected: Jackson's asInt then yields 0, so {"timelineId":"x"}
                // parses as timelineId 0.
                val timelineId = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelineId'")
                val timelineId_ = timelineId.asInt()
                val contentPosition = node.get("contentPosition") ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'contentPosition'")
                val contentPosition_ = contentPosition.asInt()
                return FetchLocator(
                    timelineId = timelineId_,
                    contentPosition = contentPosition_,
                )
            }
        }
    }

    // Requests a locator covering the content positions from startPosition to endPosition (or open-ended when null).
    class FetchLocatorAsRange(
        val timelineId: Int,
        val startPosition: Int,
        val endPosition: Int?,
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchLocatorAsRangeRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("startPosition")
            generator.writeNumber(startPosition)
            // A null end is written as an explicit JSON null rather than left out, because parse
            // below requires the endPosition key to be present even when the range is open-ended.
            if (endPosition != null) {
                generator.writeFieldName("endPosition")
                generator.writeNumber(endPosition)
            } else {
                generator.writeNullField("endPosition")
            }
        }
        companion object {
            fun parse(node: ObjectNode): FetchLocatorAsRange {
                val timelineId = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'timelineId'")
                val timelineId_ = timelineId.asInt()
                val startPosition = node.get("startPosition") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'startPosition'")
                val startPosition_ = startPosition.asInt()
                // The key must exist and only its value may be null: {"endPosition":null} gives
                // endPosition null, while an object without the key throws IOException.
                val endPosition = node.get("endPosition") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'endPosition'")
                // isNull is checked first because asInt on a JSON null node would return 0,
                // turning an open-ended range into one that ends at position 0.
                val endPosition_ = if (endPosition.isNull) {
                    null
                } else {
                    endPosition.asInt()
                }
                return FetchLocatorAsRange(
                    timelineId = timelineId_,
                    startPosition = startPosition_,
                    endPosition = endPosition_,
                )
            }
        }
    }

    // Requests the timeline position of a locator.
    class FetchTimelinePosition(
        val timelineId: Int,
        val locator: SimpleLocatorData,
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchTimelinePositionRequest") {
        /**
         * SimpleLocatorData.writeTo writes only the locator's fields, so its object is opened and
         * closed here.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.writeTo(generator)
            // Must stay paired with writeStartObject above; without it the generator would remain
            // inside the locator object and any later field would be written into it.
            generator.writeEndObject()
        }
        companion object {
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val timelineId = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelineId'")
                val timelineId_ = timelineId.asInt()
                val locator = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'locator'")
                // SimpleLocatorData.parse takes only an ObjectNode, so a locator given as a
                // string, number, array or null is rejected here with its JSON text in the
                // message; the check also smart-casts locator for the next line.
                if (locator !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locator}")
                val locator_ = SimpleLocatorData.parse(locator)
                return FetchTimelinePosition(
                    timelineId = timelineId_,
                    locator = locator_,
                )
            }
        }
    }

    // Requests the timeline range covered by a locator.
    class FetchTimelineRange(
        val timelineId: Int,
        val locator: SimpleLocatorData,
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineFetchTimelineRangeRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("locator")
            // Writes the same shape as FetchTimelinePosition, a timelineId number followed by a
            // locator object, and differs only in the type string given to the base class.
            generator.writeStartObject()
            locator.writeTo(generator)
            generator.writeEndObject()
        }
        companion object {
            fun parse(node: ObjectNode): FetchTimelineRange {
                val timelineId = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineId'")
                val timelineId_ = timelineId.asInt()
                val locator = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'locator'")
                if (locator !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locator}")
                val locator_ = SimpleLocatorData.parse(locator)
                return FetchTimelineRange(
                    timelineId = timelineId_,
                    locator = locator_,
                )
            }
        }
    }

    // Check if the provided locator range intersects the content position timeline.
    class IntersectsLocator(
        val timelineId: Int,
        val locator: SimpleLocatorData,
    ) : ContentPositionTimelineOutgoingRequest("IContentPositionTimelineIntersectsLocatorRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.writeTo(generator)
            generator.writeEndObject()
        }
        companion object {
            /**
             * Parsing mirrors serialize: timelineId is read with asInt and the locator must be a
             * JSON object, otherwise IOException is thrown.
             */
            fun parse(node: ObjectNode): IntersectsLocator {
                val timelineId = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'timelineId'")
                val timelineId_ = timelineId.asInt()
                val locator = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'locator'")
                if (locator !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locator}")
                val locator_ = SimpleLocatorData.parse(locator)
                return IntersectsLocator(
                    timelineId = timelineId_,
                    locator = locator_,
                )
            }
        }
    }
}
