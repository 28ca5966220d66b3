/*
 * Holds a family of request messages under one sealed base; each can be written to JSON through a
 * Jackson streaming generator and rebuilt from a Jackson object tree. Every subclass hands a fixed
 * type string to NativeBridgeMessage. Its serialize calls the base serialize first and then writes
 * its own fields in declaration order, so it must run inside a JSON object the caller has already
 * opened. The companion parse functions read those same keys back by name and throw IOException
 * when a required key is missing or a nested value is not an object.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubContentPositionTimelineOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfContentPositionTimelineOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.locator.SimpleLocatorData
import syncmedia.AudioRendererOptions
import syncmedia.ContentTransformOptions
import syncmedia.RendererOptions
import java.io.IOException

/**
 * Because the class is sealed, a when over a ReaderPublicationOutgoingRequest can be exhaustive
 * without an else branch. The type argument goes unchanged to NativeBridgeMessage and is fixed per
 * subclass below.
 */
sealed class ReaderPublicationOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * Carries EPUB timeline settings. options defaults to null, and a null options is left out of
     * the JSON entirely rather than written as null. parse therefore treats a missing options key
     * as null.
     */
    class CreateEpubContentPositionTimeline(
        val timelineId: Int,
        val publicationId: Int,
        val readerDocumentIndexes: List<Int>,
        val options: EpubContentPositionTimelineOptions? = null
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateEpubContentPositionTimelineRequest") {
        /**
         * Emits only field names and values, never its own enclosing braces. The caller must have
         * opened an object first, or Jackson rejects writeFieldName outside an object context.
         */
        override fun serialize(generator: JsonGenerator) {
            // The base part is written before any subclass field, so whatever NativeBridgeMessage
            // emits precedes timelineId in the output.
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            // Example: timelineId 3, publicationId 7, indexes [0, 2] and no options produce the
            // keys timelineId 3, publicationId 7 and readerDocumentIndexes [0,2], with no options
            // key.
            generator.writeNumber(
                timelineId
            )
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("readerDocumentIndexes")
            // The list is written as a JSON array in list order. An empty list gives [], which
            // parse reads back as an empty list.
            generator.writeStartArray()
            readerDocumentIndexes.forEach { value ->
                generator.writeNumber(value)
            }
            generator.writeEndArray()
            // Omitting the key for null keeps the output in step with parse, which maps an absent
            // key to null. Writing an explicit null here would instead make parse fail its object
            // check.
            if (options != null) {
                generator.writeFieldName("options")
                // The options object supplies only its inner fields, so this code opens and closes
                // the braces around its serialize call.
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }

        /**
         * parse is the inverse of serialize: it reads the same keys from an ObjectNode that has
         * already been parsed.
         */
        companion object {
            /**
             * Only the keys named here are read. Any extra keys in the node are ignored, and the
             * order of keys in the input does not matter.
             */
            fun parse(node: ObjectNode): CreateEpubContentPositionTimeline {
                // node.get returns null only when the key is absent, which is what triggers the
                // throw. A present JSON null reads as 0 through asInt, and a fractional 2.9
                // truncates to 2.
                val timelineId = node.get("timelineId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'timelineId'")
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'publicationId'")
                // Each element goes through asInt, so numeric text such as "4" becomes 4. Only a
                // missing key throws here; an empty array yields an empty list.
                val readerDocumentIndexes = node.get("readerDocumentIndexes")?.map { value ->
                    value.asInt()
                } ?: throw IOException("JsonParser: Property missing when parsing CreateEpubContentPositionTimeline: 'readerDocumentIndexes'")
                // A present key must hold an object: a JSON null is a NullNode, fails the cast
                // below, and raises IOException with Actual: null.
                val options = if (node.get("options") != null) {
                    // The error message embeds the raw node text, so the offending value appears
                    // in the exception. The unit field must then be present inside this object.
                    val optionsNode = node.get("options") as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing EpubContentPositionTimelineOptions. Actual: " + node.get("options"))
                    // The "unit" property selects the options subtype
                    when (val unit = optionsNode.get("unit").asText()) {
                        "CHARACTERS" -> EpubContentPositionTimelineOptions.Characters.parse(optionsNode)
                        "WORDS" -> EpubContentPositionTimelineOptions.Words.parse(optionsNode)
                        "PAGES" -> EpubContentPositionTimelineOptions.Pages.parse(optionsNode)
                        "DOCUMENTS" -> EpubContentPositionTimelineOptions.Documents.parse(optionsNode)
                        else -> throw IOException("JsonParser: Unknown subtype value when parsing EpubContentPositionTimelineOptions: '" + unit + "'")
                    }
                } else {
                    // Reached only when the options key is absent, which matches serialize leaving
                    // the key out when options is null.
                    null
                }
                // Named arguments bind each parsed value to its property, so reordering the
                // constructor parameters cannot silently swap the ids.
                return CreateEpubContentPositionTimeline(
                    timelineId = timelineId,
                    publicationId = publicationId,
                    readerDocumentIndexes = readerDocumentIndexes,
                    options = options,
                )
            }
        }
    }

    /**
     * Unlike the content position requests, the nullable defaultAudioRendererOptions has no
     * default value, and its key is always present in the JSON, either as an object or as null.
     */
    class CreateEpubSyncMediaTimeline(
        val syncMediaTimelineId: Int,
        val publicationId: Int,
        val readerDocumentIndexes: List<Int>,
        val defaultAudioRendererOptions: AudioRendererOptions?
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateEpubSyncMediaTimelineRequest") {
        /**
         * Same layout as the EPUB content position request up to the array; the nested options are
         * handled differently after it.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(
                syncMediaTimelineId
            )
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            readerDocumentIndexes.forEach { value ->
                generator.writeNumber(value)
            }
            generator.writeEndArray()
            // A non-null value is wrapped in braces around its own serialize output, like every
            // nested object in this class family.
            if (defaultAudioRendererOptions != null) {
                generator.writeFieldName("defaultAudioRendererOptions")
                generator.writeStartObject()
                defaultAudioRendererOptions.serialize(generator)
                generator.writeEndObject()
            } else {
                // An explicit null is written so the key always appears. parse requires the key
                // and would throw Property missing if it were left out.
                generator.writeNullField("defaultAudioRendererOptions")
            }
        }

        companion object {
            /**
             * Two-step nullable read: the key must exist, then a JSON null maps to Kotlin null and
             * anything else must be an object.
             */
            fun parse(node: ObjectNode): CreateEpubSyncMediaTimeline {
                val syncMediaTimelineId = node.get("syncMediaTimelineId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'syncMediaTimelineId'")
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'publicationId'")
                val readerDocumentIndexes = node.get("readerDocumentIndexes")?.map { value ->
                    value.asInt()
                } ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'readerDocumentIndexes'")
                // Absence is an error here even though the value is nullable. This differs from
                // the options field of the content position requests, where absence means null.
                val defaultAudioRendererOptionsNode = node.get("defaultAudioRendererOptions") ?: throw IOException("JsonParser: Property missing when parsing CreateEpubSyncMediaTimeline: 'defaultAudioRendererOptions'")
                // isNull is true only for a JSON null. A number or string falls through to the
                // object cast and fails there with IOException.
                val defaultAudioRendererOptions: AudioRendererOptions? = if (defaultAudioRendererOptionsNode.isNull) {
                    null
                } else {
                    // The cast guards AudioRendererOptions.parse, which takes an ObjectNode. The
                    // message quotes the original node value.
                    AudioRendererOptions.parse(defaultAudioRendererOptionsNode as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaAudioRendererOptions. Actual: " + node.get("defaultAudioRendererOptions")))
                }
                return CreateEpubSyncMediaTimeline(
                    syncMediaTimelineId = syncMediaTimelineId,
                    publicationId = publicationId,
                    readerDocumentIndexes = readerDocumentIndexes,
                    defaultAudioRendererOptions = defaultAudioRendererOptions,
                )
            }
        }
    }

    /**
     * Structured like the EPUB content position request, including the rule that null options are
     * left out of the JSON. The only difference is that the options come from the PDF options
     * family.
     */
    class CreatePdfContentPositionTimeline(
        val timelineId: Int,
        val publicationId: Int,
        val readerDocumentIndexes: List<Int>,
        val options: PdfContentPositionTimelineOptions? = null
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreatePdfContentPositionTimelineRequest") {
        /**
         * Writes timelineId, publicationId, readerDocumentIndexes and optional options in that
         * order, after the base fields.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(
                timelineId
            )
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            readerDocumentIndexes.forEach { value ->
                generator.writeNumber(value)
            }
            generator.writeEndArray()
            // A null options produces no key, which the parse below turns back into null.
            if (options != null) {
                generator.writeFieldName("options")
                generator.writeStartObject()
                options.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            /**
             * Mirrors the EPUB content position parse. It differs only in the accepted unit values
             * for the nested options.
             */
            fun parse(node: ObjectNode): CreatePdfContentPositionTimeline {
                val timelineId = node.get("timelineId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'timelineId'")
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'publicationId'")
                val readerDocumentIndexes = node.get("readerDocumentIndexes")?.map { value ->
                    value.asInt()
                } ?: throw IOException("JsonParser: Property missing when parsing CreatePdfContentPositionTimeline: 'readerDocumentIndexes'")
                // A present but null options is not treated as absent: the cast below rejects it
                // with IOException.
                val options = if (node.get("options") != null) {
                    // Only the DOCUMENTS and PAGES units are handled for PDF. Any other unit text,
                    // including CHARACTERS or WORDS, raises IOException quoting the value.
                    val optionsNode = node.get("options") as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PdfContentPositionTimelineOptions. Actual: " + node.get("options"))
                    // The "unit" property selects the options subtype
                    when (val unit = optionsNode.get("unit").asText()) {
                        "DOCUMENTS" -> PdfContentPositionTimelineOptions.Documents.parse(optionsNode)
                        "PAGES" -> PdfContentPositionTimelineOptions.Pages.parse(optionsNode)
                        else -> throw IOException("JsonParser: Unknown subtype value when parsing PdfContentPositionTimelineOptions: '" + unit + "'")
                    }
                } else {
                    // Absent key maps to null, the constructor default.
                    null
                }
                return CreatePdfContentPositionTimeline(
                    timelineId = timelineId,
                    publicationId = publicationId,
                    readerDocumentIndexes = readerDocumentIndexes,
                    options = options,
                )
            }
        }
    }

    /**
     * Has the most fields of the requests here. annotationLayerId is nullable but always written.
     * ttsRendererOptions and contentTransformationOptions are both required objects.
     */
    class CreateTtsSyncMediaTimeline(
        val syncMediaTimelineId: Int,
        val publicationId: Int,
        val readerDocumentIndexes: List<Int>,
        val ttsSynthesizerId: Int,
        val annotationLayerId: Int?,
        val ttsRendererOptions: RendererOptions,
        val contentTransformationOptions: ContentTransformOptions
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationCreateTtsSyncMediaTimelineRequest") {
        /**
         * Field order after the base part is syncMediaTimelineId, publicationId,
         * readerDocumentIndexes, ttsSynthesizerId, annotationLayerId, then the two nested option
         * objects.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(
                syncMediaTimelineId
            )
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("readerDocumentIndexes")
            generator.writeStartArray()
            readerDocumentIndexes.forEach { value ->
                generator.writeNumber(value)
            }
            generator.writeEndArray()
            // ttsSynthesizerId is a plain required integer, written unconditionally.
            generator.writeFieldName("ttsSynthesizerId")
            generator.writeNumber(
                ttsSynthesizerId
            )
            // Either branch emits the annotationLayerId key, so parse, which demands the key, can
            // always read back what serialize wrote.
            if (annotationLayerId != null) {
                generator.writeFieldName("annotationLayerId")
                generator.writeNumber(annotationLayerId)
            } else {
                generator.writeNullField("annotationLayerId")
            }
            // Both option objects are non-nullable, so no null branch is needed. Each is framed in
            // braces around its own serialize.
            generator.writeFieldName("ttsRendererOptions")
            generator.writeStartObject()
            ttsRendererOptions.serialize(generator)
            generator.writeEndObject()
            // Written last. The JSON key contentTransformationOptions matches the key parse looks
            // up.
            generator.writeFieldName("contentTransformationOptions")
            generator.writeStartObject()
            contentTransformationOptions.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Every key is required. The only nullable value, annotationLayerId, must still be
             * present as a key.
             */
            fun parse(node: ObjectNode): CreateTtsSyncMediaTimeline {
                val syncMediaTimelineId = node.get("syncMediaTimelineId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'syncMediaTimelineId'")
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'publicationId'")
                val readerDocumentIndexes = node.get("readerDocumentIndexes")?.map { value ->
                    value.asInt()
                } ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'readerDocumentIndexes'")
                // Same pattern as the ids above: only a missing key throws, and a JSON null
                // becomes 0.
                val ttsSynthesizerId = node.get("ttsSynthesizerId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'ttsSynthesizerId'")
                // The node is fetched first so that a missing key and a null value can be told
                // apart.
                val annotationLayerIdNode = node.get("annotationLayerId") ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'annotationLayerId'")
                // Example: "annotationLayerId": null gives null, "annotationLayerId": 5 gives 5,
                // and no key at all throws IOException.
                val annotationLayerId: Int? = if (annotationLayerIdNode.isNull) {
                    null
                } else {
                    annotationLayerIdNode.asInt()
                }
                // let runs only for a present key. A JSON null is present, so it reaches the cast
                // and fails as Expected an object rather than Property missing.
                val ttsRendererOptions: RendererOptions = node.get("ttsRendererOptions")?.let {
                    RendererOptions.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsContentBlockRendererOptions. Actual: " + node.get("ttsRendererOptions")))
                } ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'ttsRendererOptions'")
                // Same two-level check as ttsRendererOptions: a missing key and a non-object value
                // raise different messages.
                val contentTransformationOptions: ContentTransformOptions = node.get("contentTransformationOptions")?.let {
                    ContentTransformOptions.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTtsTimelineContentTransformationOptions. Actual: " + node.get("contentTransformationOptions")))
                } ?: throw IOException("JsonParser: Property missing when parsing CreateTtsSyncMediaTimeline: 'contentTransformationOptions'")
                // All seven values are passed by name, in the same order the constructor declares
                // them.
                return CreateTtsSyncMediaTimeline(
                    syncMediaTimelineId = syncMediaTimelineId,
                    publicationId = publicationId,
                    readerDocumentIndexes = readerDocumentIndexes,
                    ttsSynthesizerId = ttsSynthesizerId,
                    annotationLayerId = annotationLayerId,
                    ttsRendererOptions = ttsRendererOptions,
                    contentTransformationOptions = contentTransformationOptions,
                )
            }
        }
    }

    /**
     * Identifies content by an href string plus an optional baseUrl; the baseUrl key is always
     * written, as a string or null.
     */
    class EpubFetchLocatorFromHref(
        val publicationId: Int,
        val href: String,
        val baseUrl: String?
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationEpubFetchLocatorFromHrefRequest") {
        /**
         * Writes publicationId, href, then baseUrl, with both strings written through writeString,
         * so the generator applies its escaping.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("href")
            generator.writeString(
                href
            )
            // A null baseUrl is written as an explicit null, keeping the key present for parse.
            if (baseUrl != null) {
                generator.writeFieldName("baseUrl")
                generator.writeString(baseUrl)
            } else {
                generator.writeNullField("baseUrl")
            }
        }

        companion object {
            /**
             * href is required; baseUrl must be present but may be null.
             */
            fun parse(node: ObjectNode): EpubFetchLocatorFromHref {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'publicationId'")
                // asText returns the text form of whatever node is present, so a number such as 12
                // arrives as the string 12.
                val href = node.get("href")?.asText() ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'href'")
                // The presence check comes before the null check, so an absent baseUrl is an error
                // rather than null.
                val baseUrlNode = node.get("baseUrl") ?: throw IOException("JsonParser: Property missing when parsing EpubFetchLocatorFromHref: 'baseUrl'")
                val baseUrl: String? = if (baseUrlNode.isNull) {
                    null
                } else {
                    baseUrlNode.asText()
                }
                return EpubFetchLocatorFromHref(
                    publicationId = publicationId,
                    href = href,
                    baseUrl = baseUrl,
                )
            }
        }
    }

    /**
     * All three fields are required and non-nullable; locator and options are nested objects.
     */
    class FetchNavigationItemReferences(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val options: FetchNavigationItemReferencesOptions
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationFetchNavigationItemReferencesRequest") {
        /**
         * Both nested values are framed here with start and end object calls around their own
         * serialize.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            // SimpleLocatorData.serialize writes only its inner fields, so the braces come from
            // this code. The same holds for every locator written in this file.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            // options is written unconditionally; there is no null branch because the property is
            // non-nullable.
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Reads publicationId, then locator, then options. The first failing check decides
             * which IOException is thrown.
             */
            fun parse(node: ObjectNode): FetchNavigationItemReferences {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'publicationId'")
                // A JSON null or a scalar for locator fails the cast with Expected an object,
                // while an absent key fails with Property missing.
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'locator'")
                // Same two checks as locator, applied to FetchNavigationItemReferencesOptions.
                val options: FetchNavigationItemReferencesOptions = node.get("options")?.let {
                    FetchNavigationItemReferencesOptions.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing FetchNavigationItemReferencesOptions. Actual: " + node.get("options")))
                } ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferences: 'options'")
                return FetchNavigationItemReferences(
                    publicationId = publicationId,
                    locator = locator,
                    options = options,
                )
            }
        }
    }

    /**
     * Carries a publication id and a single locator. Its JSON layout is identical to
     * LocationCollapseToStart; only the type string sets the two apart.
     */
    class LocationCollapseToEnd(
        val publicationId: Int,
        val locator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCollapseToEndRequest") {
        /**
         * Writes publicationId and then the framed locator object.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Both keys are required; the locator must be a JSON object.
             */
            fun parse(node: ObjectNode): LocationCollapseToEnd {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToEnd: 'locator'")
                return LocationCollapseToEnd(
                    publicationId = publicationId,
                    locator = locator,
                )
            }
        }
    }

    /**
     * Same fields and parse rules as LocationCollapseToEnd. Only the type string passed to the
     * base differs.
     */
    class LocationCollapseToStart(
        val publicationId: Int,
        val locator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCollapseToStartRequest") {
        /**
         * Output keys after the base part are publicationId and locator, in that order.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * A missing publicationId is reported before any problem with locator, since it is
             * read first.
             */
            fun parse(node: ObjectNode): LocationCollapseToStart {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationCollapseToStart: 'locator'")
                return LocationCollapseToStart(
                    publicationId = publicationId,
                    locator = locator,
                )
            }
        }
    }

    /**
     * One of five requests here with the same shape of publicationId, locator and otherLocator.
     * Only the type string distinguishes them in the JSON.
     */
    class LocationContains(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationContainsRequest") {
        /**
         * locator is written before otherLocator. parse looks both up by name, so the input order
         * does not matter when reading.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            // otherLocator is framed the same way as locator, and its own serialize supplies only
            // the inner fields.
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Each of the two locators is checked on its own, so the error names the exact key
             * that was missing or malformed.
             */
            fun parse(node: ObjectNode): LocationContains {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'locator'")
                // The error message quotes the otherLocator value itself, not the first locator.
                val otherLocator: SimpleLocatorData = node.get("otherLocator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("otherLocator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationContains: 'otherLocator'")
                return LocationContains(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Same three-field shape as LocationContains; the constructor does not require the two
     * locators to differ or to come in any order.
     */
    class LocationCreateRange(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationCreateRangeRequest") {
        /**
         * Serialization matches LocationContains key for key.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Parsing checks publicationId, locator and otherLocator in that order and stops at
             * the first failure.
             */
            fun parse(node: ObjectNode): LocationCreateRange {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'locator'")
                val otherLocator: SimpleLocatorData = node.get("otherLocator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("otherLocator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationCreateRange: 'otherLocator'")
                return LocationCreateRange(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Same three-field layout as the other two-locator requests; nothing here compares the two
     * locators.
     */
    class LocationEquals(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationEqualsRequest") {
        /**
         * Keys written after the base part: publicationId, locator, otherLocator.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Both locators are required and must be JSON objects; neither may be null.
             */
            fun parse(node: ObjectNode): LocationEquals {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'locator'")
                val otherLocator: SimpleLocatorData = node.get("otherLocator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("otherLocator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationEquals: 'otherLocator'")
                return LocationEquals(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Single-locator shape like the collapse requests: publicationId plus one framed locator.
     */
    class LocationFetchReaderDocuments(
        val publicationId: Int,
        val locator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationFetchReaderDocumentsRequest") {
        /**
         * Writes publicationId and the framed locator, with nothing optional.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Same two required keys as the other single-locator requests.
             */
            fun parse(node: ObjectNode): LocationFetchReaderDocuments {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationFetchReaderDocuments: 'locator'")
                return LocationFetchReaderDocuments(
                    publicationId = publicationId,
                    locator = locator,
                )
            }
        }
    }

    /**
     * Two-locator shape again; its JSON differs from LocationEquals only in the type string.
     */
    class LocationIntersects(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIntersectsRequest") {
        /**
         * The key order publicationId, locator, otherLocator matches the rest of this group.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Rejects a null otherLocator as not an object, just as it does for locator.
             */
            fun parse(node: ObjectNode): LocationIntersects {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'locator'")
                val otherLocator: SimpleLocatorData = node.get("otherLocator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("otherLocator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationIntersects: 'otherLocator'")
                return LocationIntersects(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Two-locator shape; which locator is first matters to the message only through the key names
     * locator and otherLocator.
     */
    class LocationIsAfter(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIsAfterRequest") {
        /**
         * locator goes first, otherLocator second, each in its own braces.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Same parse steps as LocationIsBefore with a different error label.
             */
            fun parse(node: ObjectNode): LocationIsAfter {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'locator'")
                val otherLocator: SimpleLocatorData = node.get("otherLocator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("otherLocator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationIsAfter: 'otherLocator'")
                return LocationIsAfter(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Same fields as LocationIsAfter; swapping locator and otherLocator changes the keys they are
     * sent under.
     */
    class LocationIsBefore(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val otherLocator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationIsBeforeRequest") {
        /**
         * Written in the same key order as LocationIsAfter.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("otherLocator")
            generator.writeStartObject()
            otherLocator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * All three keys are required; the two locators are parsed independently.
             */
            fun parse(node: ObjectNode): LocationIsBefore {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'locator'")
                val otherLocator: SimpleLocatorData = node.get("otherLocator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("otherLocator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationIsBefore: 'otherLocator'")
                return LocationIsBefore(
                    publicationId = publicationId,
                    locator = locator,
                    otherLocator = otherLocator,
                )
            }
        }
    }

    /**
     * Adds an integer textLength to the single-locator shape. No range check is applied, so zero
     * or negative values are written as given.
     */
    class LocationTextContentAfter(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val textLength: Int
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentAfterRequest") {
        /**
         * Writes publicationId, the framed locator, then textLength.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            // textLength comes last, after the locator object has been closed.
            generator.writeFieldName("textLength")
            generator.writeNumber(
                textLength
            )
        }

        companion object {
            /**
             * textLength is read after the locator, so a bad locator is reported before a missing
             * textLength.
             */
            fun parse(node: ObjectNode): LocationTextContentAfter {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'locator'")
                // A JSON null textLength becomes 0 through asInt; only a missing key throws.
                val textLength = node.get("textLength")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentAfter: 'textLength'")
                return LocationTextContentAfter(
                    publicationId = publicationId,
                    locator = locator,
                    textLength = textLength,
                )
            }
        }
    }

    /**
     * Same fields and JSON layout as LocationTextContentAfter; only the type string differs.
     */
    class LocationTextContentBefore(
        val publicationId: Int,
        val locator: SimpleLocatorData,
        val textLength: Int
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentBeforeRequest") {
        /**
         * Key order matches LocationTextContentAfter: publicationId, locator, textLength.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("textLength")
            generator.writeNumber(
                textLength
            )
        }

        companion object {
            /**
             * Same steps as the After variant; textLength is required and parsed with asInt.
             */
            fun parse(node: ObjectNode): LocationTextContentBefore {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'locator'")
                // Example: "textLength": "40" parses to 40 through asInt, while an absent key
                // throws IOException.
                val textLength = node.get("textLength")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationTextContentBefore: 'textLength'")
                return LocationTextContentBefore(
                    publicationId = publicationId,
                    locator = locator,
                    textLength = textLength,
                )
            }
        }
    }

    /**
     * Single-locator shape with no length field, unlike the Before and After variants.
     */
    class LocationTextContent(
        val publicationId: Int,
        val locator: SimpleLocatorData
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationLocationTextContentRequest") {
        /**
         * Writes only publicationId and the framed locator after the base part.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            /**
             * Two required keys; the locator must be a JSON object.
             */
            fun parse(node: ObjectNode): LocationTextContent {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'publicationId'")
                val locator: SimpleLocatorData = node.get("locator")?.let {
                    SimpleLocatorData.parse(it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + node.get("locator")))
                } ?: throw IOException("JsonParser: Property missing when parsing LocationTextContent: 'locator'")
                return LocationTextContent(
                    publicationId = publicationId,
                    locator = locator,
                )
            }
        }
    }

    /**
     * Carries only publicationId after the base fields, the smallest publication-scoped request
     * here.
     */
    class Navigation(
        val publicationId: Int
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationNavigationRequest") {
        /**
         * One integer field follows whatever the base serialize wrote.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
        }

        companion object {
            /**
             * Throws only when publicationId is absent; a present JSON null yields 0.
             */
            fun parse(node: ObjectNode): Navigation {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing Navigation: 'publicationId'")
                return Navigation(
                    publicationId = publicationId,
                )
            }
        }
    }

    /**
     * Unlike the other requests, it carries no publicationId; streamId is its only field after the
     * base ones.
     */
    class ResourceStreamNext(
        val streamId: Int
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationResourceStreamNextRequest") {
        /**
         * Writes streamId as an integer after the base fields.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("streamId")
            generator.writeNumber(
                streamId
            )
        }

        companion object {
            /**
             * streamId is required; as with other asInt reads, non-numeric text becomes 0 instead
             * of failing.
             */
            fun parse(node: ObjectNode): ResourceStreamNext {
                val streamId = node.get("streamId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamNext: 'streamId'")
                return ResourceStreamNext(
                    streamId = streamId,
                )
            }
        }
    }

    /**
     * Has the only scalar field with a default: debugInvalidSizeDelta is 0 unless given.
     */
    class ResourceStreamStart(
        val publicationId: Int,
        val resourceUrl: String,
        val debugInvalidSizeDelta: Int = 0
    ) : ReaderPublicationOutgoingRequest("IReaderPublicationResourceStreamStartRequest") {
        /**
         * All three fields are always written, including debugInvalidSizeDelta when it is 0.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            generator.writeNumber(
                publicationId
            )
            generator.writeFieldName("resourceUrl")
            generator.writeString(
                resourceUrl
            )
            // Written unconditionally, so serialized output always contains this key even though
            // parse does not need it.
            generator.writeFieldName("debugInvalidSizeDelta")
            generator.writeNumber(
                debugInvalidSizeDelta
            )
        }

        companion object {
            /**
             * publicationId and resourceUrl are required; debugInvalidSizeDelta is optional.
             */
            fun parse(node: ObjectNode): ResourceStreamStart {
                val publicationId = node.get("publicationId")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'publicationId'")
                // resourceUrl is read with asText, so any present node gives a string, with no
                // check of its content.
                val resourceUrl = node.get("resourceUrl")?.asText() ?: throw IOException("JsonParser: Property missing when parsing ResourceStreamStart: 'resourceUrl'")
                // An absent key yields 0, matching the constructor default, so this is the one
                // scalar field that parse treats as optional.
                val debugInvalidSizeDelta = node.get("debugInvalidSizeDelta")?.asInt() ?: 0
                return ResourceStreamStart(
                    publicationId = publicationId,
                    resourceUrl = resourceUrl,
                    debugInvalidSizeDelta = debugInvalidSizeDelta,
                )
            }
        }
    }
}
