/*
 * Models the replies that arrive for content-position timeline requests, with one nested subclass
 * per request kind, each carrying a single payload field. Every subclass writes its output by
 * calling the base serialize first and then its own field, and parses itself from an object node.
 * The companion parse reads the "type" string and hands the whole node to the matching subclass
 * parser, which throws IOException when its field is missing or has the wrong shape.
 */
package com.telnetro.nativebridge.message.contentpositiontimeline

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

import doc.model.IntegerRange
import app.locator.SimpleLocatorData

/**
 * The private constructor lets only the nested classes below extend this type, so the companion
 * parse can name every subclass.
 */
abstract class ContentPositionTimelineIncomingResponse private constructor(type: String) : NativeBridgeMessage(type) {

    /**
     * Adds nothing of its own; subclasses call it so that the base message output still comes
     * first.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchLocator(val locator: SimpleLocatorData) : ContentPositionTimelineIncomingResponse(
        "IContentPositionTimelineFetchLocatorResponse"
    ) {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // writeTo is wrapped in start and end object calls here, so it writes only the
            // locator's inner fields.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            this.locator.writeTo(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchLocator {
                // The locator must be a JSON object; a string or array reaches the else branch and
                // fails instead of being passed to SimpleLocatorData.parse.
                node.get("locator")?.let {
                    if (it is ObjectNode) {
                        val locator = SimpleLocatorData.parse(it)
                        return FetchLocator(locator)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it")
                    }
                } ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'locator'")
            }
        }
    }

    /**
     * Same wire shape as FetchLocator, told apart only by its type string.
     */
    class FetchLocatorAsRange(val locator: SimpleLocatorData) : ContentPositionTimelineIncomingResponse(
        "IContentPositionTimelineFetchLocatorAsRangeResponse"
    ) {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            this.locator.writeTo(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchLocatorAsRange {
                // Mirrors FetchLocator.parse; only the returned class and the error text differ.
                node.get("locator")?.let {
                    if (it is ObjectNode) {
                        val locator = SimpleLocatorData.parse(it)
                        return FetchLocatorAsRange(locator)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it")
                    }
                } ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorAsRange: 'locator'")
            }
        }
    }

    /**
     * The position is written as a plain JSON number rather than a nested object.
     */
    class FetchTimelinePosition(val timelinePosition: Int) : ContentPositionTimelineIncomingResponse(
        "IContentPositionTimelineFetchTimelinePositionResponse"
    ) {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelinePosition")
            generator.writeNumber(this.timelinePosition)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchTimelinePosition {
                // Jackson's asInt also reads numeric text, so "12" gives 12, while text it cannot
                // read as a number gives 0 instead of an error.
                node.get("timelinePosition")?.let {
                    val timelinePosition = it.asInt()
                    return FetchTimelinePosition(timelinePosition)
                } ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelinePosition'")
            }
        }
    }

    class FetchTimelineRange(val timelineRange: IntegerRange) : ContentPositionTimelineIncomingResponse(
        "IContentPositionTimelineFetchTimelineRangeResponse"
    ) {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineRange")
            // IntegerRange is nested as an object in the same way as the locators, with writeTo
            // supplying only its fields.
            generator.writeStartObject()
            this.timelineRange.writeTo(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchTimelineRange {
                node.get("timelineRange")?.let {
                    if (it is ObjectNode) {
                        val timelineRange = IntegerRange.parse(it)
                        return FetchTimelineRange(timelineRange)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing IntegerRange. Actual: $it")
                    }
                } ?: throw IOException("JsonParser: Property missing when parsing FetchTimelineRange: 'timelineRange'")
            }
        }
    }

    class IntersectsLocator(val result: Boolean) : ContentPositionTimelineIncomingResponse(
        "IContentPositionTimelineIntersectsLocatorResponse"
    ) {

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(this.result)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IntersectsLocator {
                // asBoolean does not require a JSON boolean: the text "true" gives true, a
                // non-zero number gives true, and values it cannot read give false.
                node.get("result")?.let {
                    val result = it.asBoolean()
                    return IntersectsLocator(result)
                } ?: throw IOException("JsonParser: Property missing when parsing IntersectsLocator: 'result'")
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ContentPositionTimelineIncomingResponse {
            // A missing "type" key makes type null, which falls to the else branch and is reported
            // as 'null'. Each string here matches the one its subclass passes to the base
            // constructor, so a serialized reply parses back into the same subclass.
            return when (val type = node.get("type")?.asText()) {
                "IContentPositionTimelineFetchLocatorResponse" -> FetchLocator.parse(node)
                "IContentPositionTimelineFetchLocatorAsRangeResponse" -> FetchLocatorAsRange.parse(node)
                "IContentPositionTimelineFetchTimelinePositionResponse" -> FetchTimelinePosition.parse(node)
                "IContentPositionTimelineFetchTimelineRangeResponse" -> FetchTimelineRange.parse(node)
                "IContentPositionTimelineIntersectsLocatorResponse" -> IntersectsLocator.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing ContentPositionTimelineIncomingResponse: '$type'")
            }
        }
    }
}
