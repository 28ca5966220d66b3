/*
 * Holds a sync media timeline as plain data and converts it to and from JSON. serialize writes the
 * six properties as fields into an object the caller has already opened, in alphabetical key
 * order, and parse reads the same keys back, so the two must change together. Lists are written as
 * arrays, and each media object and segment gets its own braces around its serialize call. parse
 * requires every key and throws IOException for any array element that is not an object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaTimelineData(
    val approximateDurationMs: Int,
    val mediaObjectRefTypes: List<String>,
    val mediaObjects: List<SyncMediaObjectData>,
    val readerPublicationDefaultLocatorUrl: String,
    val segments: List<SyncMediaSegmentData>,
    val syncMediaFormat: SyncMediaFormat,
) {

    /**
     * Writes field names and values only, so the caller must call writeStartObject before this and
     * writeEndObject after it, as the loops below do for each element.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("approximateDurationMs")
        generator.writeNumber(this.approximateDurationMs)
        generator.writeFieldName("mediaObjectRefTypes")
        generator.writeStartArray()
        for (refType in this.mediaObjectRefTypes) {
            generator.writeString(refType)
        }
        generator.writeEndArray()
        generator.writeFieldName("mediaObjects")
        generator.writeStartArray()
        for (mediaObject in this.mediaObjects) {
            // Each element's serialize writes only fields, so the object is opened and closed here
            // around it.
            generator.writeStartObject()
            mediaObject.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("readerPublicationDefaultLocatorUrl")
        generator.writeString(this.readerPublicationDefaultLocatorUrl)
        generator.writeFieldName("segments")
        generator.writeStartArray()
        for (segment in this.segments) {
            generator.writeStartObject()
            segment.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("syncMediaFormat")
        this.syncMediaFormat.serialize(generator)
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaTimelineData {
            // asInt gives 0 for a non-numeric value instead of failing, so a malformed duration
            // reads as 0.
            val approximateDurationMs: Int =
                (node.get("approximateDurationMs")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'approximateDurationMs'")).asInt()
            // map iterates the node's elements; a node that is not an array, such as a string, has
            // no elements, so the list comes out empty rather than failing.
            val mediaObjectRefTypes: List<String> =
                (node.get("mediaObjectRefTypes")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'mediaObjectRefTypes'")).map { refTypeNode ->
                    refTypeNode.asText()
                }
            // Each element must be a JSON object; the first non-object aborts the whole parse with
            // IOException, so no partial list is ever returned.
            val mediaObjects: List<SyncMediaObjectData> =
                (node.get("mediaObjects")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'mediaObjects'")).map { mediaObjectNode ->
                    if (mediaObjectNode is ObjectNode) {
                        SyncMediaObjectData.parse(mediaObjectNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaObjectData. Actual: $mediaObjectNode")
                    }
                }
            val readerPublicationDefaultLocatorUrl: String =
                (node.get("readerPublicationDefaultLocatorUrl")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'readerPublicationDefaultLocatorUrl'")).asText()
            val segments: List<SyncMediaSegmentData> =
                (node.get("segments")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'segments'")).map { segmentNode ->
                    if (segmentNode is ObjectNode) {
                        SyncMediaSegmentData.parse(segmentNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentData. Actual: $segmentNode")
                    }
                }
            val syncMediaFormat: SyncMediaFormat =
                (node.get("syncMediaFormat")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'syncMediaFormat'")).let {
                    SyncMediaFormat.parse(
                        it
                    )
                }
            return SyncMediaTimelineData(
                approximateDurationMs,
                mediaObjectRefTypes,
                mediaObjects,
                readerPublicationDefaultLocatorUrl,
                segments,
                syncMediaFormat,
            )
        }
    }
}
