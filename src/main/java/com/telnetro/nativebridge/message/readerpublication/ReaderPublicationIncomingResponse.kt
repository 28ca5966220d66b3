/*
 * Turns replies to reader publication requests into typed messages and back: timeline creation,
 * locator lookups, location comparisons, text extraction, navigation data and chunked resource
 * streams. Incoming JSON enters through the companion parse() at the bottom, which reads the type
 * string and hands the whole node to the matching subclass's parse(). That function reads its
 * keys, throws an IOException prefixed "JsonParser:" naming the class and key when one is absent,
 * and builds the instance. serialize() goes the other way: it calls the base message first and
 * then writes the subclass's fields. Nested data types are wrapped in an explicit object start and
 * end, while scalars and the timeline unit are written as single values.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.locator.SimpleLocatorData
import java.io.IOException

/**
 * Responses to the ReaderPublicationOutgoingRequest messages, one per request and under the same
 * name. As there, parse() in each subclass is the exact inverse of serialize(), and every field is
 * required.
 */
sealed class ReaderPublicationIncomingResponse(type: String) : NativeBridgeMessage(type) {
    /**
     * The created timeline: its unit, its length in that unit, and the serialized data the
     * timeline's later position requests are answered from. Same shape as the PDF variant.
     */
    class CreateEpubContentPositionTimeline(
        val unit: ContentPositionTimelineUnit,
        val timelineLength: Int,
        val serializedData: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateEpubContentPositionTimelineResponse") {
        /**
         * unit is handed straight to its own serialize() after the field name, with no object
         * start and end, so that serialize() must write exactly one JSON value. parse() mirrors
         * this by passing the raw node rather than an ObjectNode.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("unit")
            unit.serialize(generator)
            generator.writeFieldName("timelineLength")
            // The other two fields are scalars: the length as a JSON number and serializedData as
            // a JSON string, passed through unchanged.
            generator.writeNumber(
                timelineLength
            )
            generator.writeFieldName("serializedData")
            generator.writeString(
                serializedData
            )
        }

        companion object {
            /**
             * Keys are read in the order they are written. unit goes to
             * ContentPositionTimelineUnit.parse as whatever node is present, so its shape is
             * checked there, not here.
             */
            fun parse(node: ObjectNode): CreateEpubContentPositionTimeline {
                val unit = node.get("unit")?.let {
                    ContentPositionTimelineUnit.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'unit'")
                // A JSON null passes the missing-key check because node.get() returns a NullNode.
                // asInt() then reads it as 0, so a null length becomes 0 rather than an error.
                val timelineLength = node.get("timelineLength")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'timelineLength'")
                // asText() turns a JSON null into the text "null" and a number into its decimal
                // text, so only an absent key fails here.
                val serializedData = node.get("serializedData")?.asText() ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'serializedData'")
                return CreateEpubContentPositionTimeline(
                    unit = unit,
                    timelineLength = timelineLength,
                    serializedData = serializedData,
                )
            }
        }
    }

    /**
     * The created media overlay timeline. Same shape as the TTS variant.
     */
    class CreateEpubSyncMediaTimeline(
        val syncMediaTimelineData: SyncMediaTimelineData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateEpubSyncMediaTimelineResponse") {
        /**
         * The timeline data is wrapped in an object so that SyncMediaTimelineData's fields stay
         * under their own key.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineData")
            generator.writeStartObject()
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {
                // Two errors are told apart. An absent key falls through let to the outer throw,
                // while a present but non-object value, including JSON null, fails the as? cast
                // inside let. For example, {"syncMediaTimelineData": null} throws "Expected an
                // object ... Actual: null", not "Property missing".
                val syncMediaTimelineData: SyncMediaTimelineData = node.get("syncMediaTimelineData")?.let {
                    SyncMediaTimelineData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: " + node.get("syncMediaTimelineData")))
                } ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineData'")
                return CreateEpubSyncMediaTimeline(
                    syncMediaTimelineData = syncMediaTimelineData,
                )
            }
        }
    }

    /**
     * Same fields and JSON layout as CreateEpubContentPositionTimeline; only the type string
     * differs, so the dispatcher below is the only thing that tells the two apart.
     */
    class CreatePdfContentPositionTimeline(
        val unit: ContentPositionTimelineUnit,
        val timelineLength: Int,
        val serializedData: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreatePdfContentPositionTimelineResponse") {
        /**
         * Same field order as the EPUB variant: unit as a single value, then timelineLength, then
         * serializedData.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("unit")
            unit.serialize(generator)
            generator.writeFieldName("timelineLength")
            generator.writeNumber(
                timelineLength
            )
            generator.writeFieldName("serializedData")
            generator.writeString(
                serializedData
            )
        }

        companion object {
            /**
             * Same checks as the EPUB variant, with this class's name in each missing-key message.
             */
            fun parse(node: ObjectNode): CreatePdfContentPositionTimeline {
                val unit = node.get("unit")?.let {
                    ContentPositionTimelineUnit.parse(it)
                } ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'unit'")
                val timelineLength = node.get("timelineLength")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'timelineLength'")
                val serializedData = node.get("serializedData")?.asText() ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'serializedData'")
                return CreatePdfContentPositionTimeline(
                    unit = unit,
                    timelineLength = timelineLength,
                    serializedData = serializedData,
                )
            }
        }
    }

    /**
     * Layout matches CreateEpubSyncMediaTimeline; the type string alone marks this as the TTS
     * timeline.
     */
    class CreateTtsSyncMediaTimeline(
        val syncMediaTimelineData: SyncMediaTimelineData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationCreateTtsSyncMediaTimelineResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineData")
            generator.writeStartObject()
            syncMediaTimelineData.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {
                // Same two-stage check as the media overlay variant: an absent key and a present
                // non-object value give different messages.
                val syncMediaTimelineData: SyncMediaTimelineData = node.get("syncMediaTimelineData")?.let {
                    SyncMediaTimelineData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineData. Actual: " + node.get("syncMediaTimelineData")))
                } ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineData'")
                return CreateTtsSyncMediaTimeline(
                    syncMediaTimelineData = syncMediaTimelineData,
                )
            }
        }
    }

    /**
     * The single locator field is written and read as a nested SimpleLocatorData object.
     */
    class EpubFetchLocatorFromHref(
        val locator: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationEpubFetchLocatorFromHrefResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): EpubFetchLocatorFromHref {
                // The locator must be an object. A JSON null or a scalar gives the "Expected an
                // object" error, with the value of node.get("locator") in the message.
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'locator'")
                return EpubFetchLocatorFromHref(
                    locator = locator,
                )
            }
        }
    }

    /**
     * Holds a FetchNavigationItemReferencesResultData under the key result, in the same
     * nested-object layout as the locator responses.
     */
    class FetchNavigationItemReferences(
        val result: FetchNavigationItemReferencesResultData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationFetchNavigationItemReferencesResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchNavigationItemReferences {
                // Same absent-versus-non-object distinction as the other nested fields; the result
                // data type parses its own contents.
                val result: FetchNavigationItemReferencesResultData = node.get("result")?.let {
                    FetchNavigationItemReferencesResultData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing FetchNavigationItemReferencesResultData. Actual: " + node.get("result")))
                } ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'result'")
                return FetchNavigationItemReferences(
                    result = result,
                )
            }
        }
    }

    /**
     * result is a locator written as a nested object. LocationCollapseToStart, LocationCreateRange
     * and this class share the exact layout and differ only in type string.
     */
    class LocationCollapseToEnd(
        val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCollapseToEndResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCollapseToEnd {
                // Uses the same cast-or-throw inside let, so a null result is reported as a wrong
                // type, not as a missing key.
                val result: SimpleLocatorData = node.get("result")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("result")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'result'")
                return LocationCollapseToEnd(
                    result = result,
                )
            }
        }
    }

    /**
     * Same layout as LocationCollapseToEnd; only the type string tells the two apart.
     */
    class LocationCollapseToStart(
        val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCollapseToStartResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCollapseToStart {
                // Parsing mirrors LocationCollapseToEnd, with this class's name in the missing-key
                // message.
                val result: SimpleLocatorData = node.get("result")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("result")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'result'")
                return LocationCollapseToStart(
                    result = result,
                )
            }
        }
    }

    /**
     * One of the boolean answers, along with LocationEquals, LocationIntersects, LocationIsAfter
     * and LocationIsBefore: result is a bare JSON boolean under the key result.
     */
    class LocationContains(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationContainsResponse") {
        /**
         * The boolean is written bare, not wrapped in an object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationContains {
                // asBoolean() does not check the type. A JSON null, or a string other than "true",
                // reads as false, and a non-zero number reads as true, so only an absent key
                // fails.
                val result = node.get("result")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'result'")
                return LocationContains(
                    result = result,
                )
            }
        }
    }

    /**
     * result is a locator written as a nested object, in the same layout as the collapse
     * responses.
     */
    class LocationCreateRange(
        val result: SimpleLocatorData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationCreateRangeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeStartObject()
            result.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): LocationCreateRange {
                // A non-object result fails the cast before SimpleLocatorData.parse is reached.
                val result: SimpleLocatorData = node.get("result")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("result")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'result'")
                return LocationCreateRange(
                    result = result,
                )
            }
        }
    }

    /**
     * Boolean answer with the same layout as LocationContains.
     */
    class LocationEquals(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationEqualsResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationEquals {
                // Same lenient asBoolean() read as LocationContains: only an absent key throws.
                val result = node.get("result")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'result'")
                return LocationEquals(
                    result = result,
                )
            }
        }
    }

    /**
     * The spine indexes of the reader documents the locator touches, in the order received.
     */
    class LocationFetchReaderDocuments(
        val readerDocumentIndexes: List<Int>
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationFetchReaderDocumentsResponse") {
        /**
         * Indexes are written as a flat JSON array of numbers in list order; an empty list gives
         * [].
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            readerDocumentIndexes.forEach { value ->
                generator.writeNumber(value)
            }
            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): LocationFetchReaderDocuments {
                // map iterates whatever node is present. An array gives its elements through
                // asInt(), a JSON null or a scalar iterates nothing and yields an empty list, and
                // an object yields its values, so only an absent key throws. Non-numeric elements
                // become 0.
                val readerDocumentIndexes = node.get("readerDocumentIndexes")?.map { value ->
                    value.asInt()
                } ?: throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'readerDocumentIndexes'")
                return LocationFetchReaderDocuments(
                    readerDocumentIndexes = readerDocumentIndexes,
                )
            }
        }
    }

    /**
     * Boolean answer laid out like LocationContains.
     */
    class LocationIntersects(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIntersectsResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationIntersects {
                // Lenient boolean read as in LocationContains; a null result reads as false.
                val result = node.get("result")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'result'")
                return LocationIntersects(
                    result = result,
                )
            }
        }
    }

    /**
     * Boolean answer. LocationIsAfter and LocationIsBefore share this layout and differ only in
     * type string.
     */
    class LocationIsAfter(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIsAfterResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationIsAfter {
                val result = node.get("result")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'result'")
                return LocationIsAfter(
                    result = result,
                )
            }
        }
    }

    /**
     * Boolean answer laid out like LocationIsAfter.
     */
    class LocationIsBefore(
        val result: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationIsBeforeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeBoolean(result)
        }

        companion object {
            fun parse(node: ObjectNode): LocationIsBefore {
                // Same lenient read: only an absent key throws, and a JSON null reads as false.
                val result = node.get("result")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'result'")
                return LocationIsBefore(
                    result = result,
                )
            }
        }
    }

    /**
     * One of three text answers, along with LocationTextContentBefore and LocationTextContent:
     * result is a bare JSON string.
     */
    class LocationTextContentAfter(
        val result: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentAfterResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeString(
                result
            )
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContentAfter {
                // asText() turns a JSON null into the text "null", so a null result arrives as
                // that four-letter string rather than failing.
                val result = node.get("result")?.asText() ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'result'")
                return LocationTextContentAfter(
                    result = result,
                )
            }
        }
    }

    /**
     * Text answer with the same layout as LocationTextContentAfter.
     */
    class LocationTextContentBefore(
        val result: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentBeforeResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeString(
                result
            )
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContentBefore {
                // Same asText() read as LocationTextContentAfter, so a JSON null becomes the text
                // "null".
                val result = node.get("result")?.asText() ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'result'")
                return LocationTextContentBefore(
                    result = result,
                )
            }
        }
    }

    /**
     * Text answer laid out like LocationTextContentAfter.
     */
    class LocationTextContent(
        val result: String
    ) : ReaderPublicationIncomingResponse("IReaderPublicationLocationTextContentResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("result")
            generator.writeString(
                result
            )
        }

        companion object {
            fun parse(node: ObjectNode): LocationTextContent {
                // Same lenient text read as the other two text answers; only an absent key throws.
                val result = node.get("result")?.asText() ?: throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'result'")
                return LocationTextContent(
                    result = result,
                )
            }
        }
    }

    /**
     * The navigation data goes under publicationNavigation as a nested object.
     */
    class Navigation(
        val publicationNavigation: ReaderPublicationNavigationData
    ) : ReaderPublicationIncomingResponse("IReaderPublicationNavigationResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationNavigation")
            generator.writeStartObject()
            publicationNavigation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): Navigation {
                // An absent key and a non-object value give different messages, as for the other
                // nested fields.
                val publicationNavigation: ReaderPublicationNavigationData = node.get("publicationNavigation")?.let {
                    ReaderPublicationNavigationData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationData. Actual: " + node.get("publicationNavigation")))
                } ?: throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationNavigation'")
                return Navigation(
                    publicationNavigation = publicationNavigation,
                )
            }
        }
    }

    /**
     * One further chunk of an open stream. base64 may be null when the chunk has no data; done
     * marks the last chunk.
     */
    class ResourceStreamNext(
        val base64: String?,
        val done: Boolean
    ) : ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamNextResponse") {
        /**
         * Keys are written in the order base64, done. The base64 text is passed through as given,
         * with no encoding or decoding in either direction.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // A null chunk is written as an explicit JSON null, because parse() requires the key.
            if (base64 != null) {
                generator.writeFieldName("base64")
                generator.writeString(base64)
            } else {
                generator.writeNullField("base64")
            }
            generator.writeFieldName("done")
            generator.writeBoolean(done)
        }

        companion object {
            fun parse(node: ObjectNode): ResourceStreamNext {
                // The key must be present; a JSON null means the chunk carries no data.
                val base64Node = node.get("base64") ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'base64'")
                // Any non-null value is taken as text via asText(), so a number becomes its
                // decimal digits rather than being rejected.
                val base64: String? = if (base64Node.isNull) null else base64Node.asText()
                // done uses the lenient asBoolean(): a JSON null reads as false, which marks the
                // chunk as not the last.
                val done = node.get("done")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'done'")
                return ResourceStreamNext(
                    base64 = base64,
                    done = done,
                )
            }
        }
    }

    /**
     * The first chunk of a resource. While done is false, the rest is read with
     * ResourceStreamNext requests for streamId.
     */
    class ResourceStreamStart(
        val base64: String,
        val done: Boolean,
        val streamId: Int
    ) : ReaderPublicationIncomingResponse("IReaderPublicationResourceStreamStartResponse") {
        /**
         * Written in the order base64, done, streamId. base64 is not nullable here, so unlike
         * ResourceStreamNext there is no null branch.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            generator.writeString(
                base64
            )
            generator.writeFieldName("done")
            generator.writeBoolean(done)
            generator.writeFieldName("streamId")
            generator.writeNumber(
                streamId
            )
        }

        companion object {
            /**
             * All three keys are required. Unlike ResourceStreamNext, a JSON null base64 is not
             * mapped to Kotlin null: asText() turns it into the text "null", and a null streamId
             * reads as 0.
             */
            fun parse(node: ObjectNode): ResourceStreamStart {
                val base64 = node.get("base64")?.asText() ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'base64'")
                val done = node.get("done")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'done'")
                val streamId = node.get("streamId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'streamId'")
                return ResourceStreamStart(
                    base64 = base64,
                    done = done,
                    streamId = streamId,
                )
            }
        }
    }

    /**
     * The only entry point that reads the type key; each subclass's parse() assumes the type has
     * already been matched.
     */
    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationIncomingResponse {
            // The type is read with asText(), so an absent key gives null and a JSON null gives
            // the text "null". Either falls to the else branch; for example, a node without a type
            // throws "Unexpected type ... 'null'". The strings must match exactly, case included,
            // the ones the subclasses pass to the base constructor. A new subclass needs its own
            // branch here, or its replies end in else.
            return when (val type = node.get("type")?.asText()) {
                "IReaderPublicationCreateEpubContentPositionTimelineResponse" -> CreateEpubContentPositionTimeline.parse(node)
                "IReaderPublicationCreateEpubSyncMediaTimelineResponse" -> CreateEpubSyncMediaTimeline.parse(node)
                "IReaderPublicationCreatePdfContentPositionTimelineResponse" -> CreatePdfContentPositionTimeline.parse(node)
                "IReaderPublicationCreateTtsSyncMediaTimelineResponse" -> CreateTtsSyncMediaTimeline.parse(node)
                "IReaderPublicationEpubFetchLocatorFromHrefResponse" -> EpubFetchLocatorFromHref.parse(node)
                "IReaderPublicationFetchNavigationItemReferencesResponse" -> FetchNavigationItemReferences.parse(node)
                "IReaderPublicationLocationCollapseToEndResponse" -> LocationCollapseToEnd.parse(node)
                "IReaderPublicationLocationCollapseToStartResponse" -> LocationCollapseToStart.parse(node)
                "IReaderPublicationLocationContainsResponse" -> LocationContains.parse(node)
                "IReaderPublicationLocationCreateRangeResponse" -> LocationCreateRange.parse(node)
                "IReaderPublicationLocationEqualsResponse" -> LocationEquals.parse(node)
                "IReaderPublicationLocationFetchReaderDocumentsResponse" -> LocationFetchReaderDocuments.parse(node)
                "IReaderPublicationLocationIntersectsResponse" -> LocationIntersects.parse(node)
                "IReaderPublicationLocationIsAfterResponse" -> LocationIsAfter.parse(node)
                "IReaderPublicationLocationIsBeforeResponse" -> LocationIsBefore.parse(node)
                "IReaderPublicationLocationTextContentAfterResponse" -> LocationTextContentAfter.parse(node)
                "IReaderPublicationLocationTextContentBeforeResponse" -> LocationTextContentBefore.parse(node)
                "IReaderPublicationLocationTextContentResponse" -> LocationTextContent.parse(node)
                "IReaderPublicationNavigationResponse" -> Navigation.parse(node)
                "IReaderPublicationResourceStreamNextResponse" -> ResourceStreamNext.parse(node)
                "IReaderPublicationResourceStreamStartResponse" -> ResourceStreamStart.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing ReaderPublicationIncomingResponse: '$type'")
            }
        }
    }
}
