/*
 * Holds one snapshot of reader-view synchronization state and converts it to and from Jackson
 * JSON. parse reads each of the seven properties from an ObjectNode by key. It throws IOException
 * when a key is missing or a nested value has the wrong shape, and hands nested values to the
 * parse methods of their own types. serialize writes the same keys back as fields of an object the
 * caller has already opened. The two nullable ranges come out as JSON null, so parsing that output
 * finds every key.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Only nextTimelineRange and previousTimelineRange may be null; every other property is required,
 * both by parse and by the non-null types here.
 */
data class SyncMediaReaderViewSynchronizationStateData(

    // START PROPERTIES

    val mediaPlayerPositionRelativeToVisibleRange: SyncMediaPositionRelativeToVisibleRange,

    val nextTimelineRange: SyncMediaTimelineRangeData?,

    val previousTimelineRange: SyncMediaTimelineRangeData?,

    val resolvedMediaPlayerPosition: SyncMediaResolvedLocatorData,

    val resolvedReaderViewReadingPosition: SyncMediaResolvedLocatorData,

    val triggeredBy: SyncMediaSyncEventTrigger,

    val visibleTimelineRange: SyncMediaTimelineRangeData
    // END PROPERTIES

) {
    companion object {
        /**
         * Checks the properties in declaration order and stops at the first failure, so if both
         * triggeredBy and visibleTimelineRange are absent the IOException names triggeredBy. Keys
         * not listed here are ignored, and exceptions from the nested parse calls are not caught.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaReaderViewSynchronizationStateData {
            val mediaPlayerPositionRelativeToVisibleRangeJsonNode: JsonNode? = node.get("mediaPlayerPositionRelativeToVisibleRange")
            if (mediaPlayerPositionRelativeToVisibleRangeJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'mediaPlayerPositionRelativeToVisibleRange'")
            }
            // No object check here: the raw node goes straight to
            // SyncMediaPositionRelativeToVisibleRange.parse, which decides what shapes it accepts.
            val mediaPlayerPositionRelativeToVisibleRange: SyncMediaPositionRelativeToVisibleRange = SyncMediaPositionRelativeToVisibleRange.parse(mediaPlayerPositionRelativeToVisibleRangeJsonNode)

            val nextTimelineRangeJsonNode: JsonNode? = node.get("nextTimelineRange")
            // The key must exist even when its value is null; only a JSON null yields a null
            // range, while an absent key throws.
            if (nextTimelineRangeJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'nextTimelineRange'")
            }
            // isNull is true only for an explicit JSON null; any other value that is not an
            // object, such as a string or a number, is rejected rather than read as no range.
            val nextTimelineRange: SyncMediaTimelineRangeData? = if(nextTimelineRangeJsonNode.isNull()) null else {
                if (nextTimelineRangeJsonNode is ObjectNode) {
                    SyncMediaTimelineRangeData.parse(nextTimelineRangeJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: " + nextTimelineRangeJsonNode)
                }
            }

            // Read like nextTimelineRange, so a document that omits previousTimelineRange is
            // rejected even though the property is nullable.
            val previousTimelineRangeJsonNode: JsonNode? = node.get("previousTimelineRange")
            if (previousTimelineRangeJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'previousTimelineRange'")
            }
            val previousTimelineRange: SyncMediaTimelineRangeData? = if(previousTimelineRangeJsonNode.isNull()) null else {
                if (previousTimelineRangeJsonNode is ObjectNode) {
                    SyncMediaTimelineRangeData.parse(previousTimelineRangeJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: " + previousTimelineRangeJsonNode)
                }
            }

            val resolvedMediaPlayerPositionJsonNode: JsonNode? = node.get("resolvedMediaPlayerPosition")
            if (resolvedMediaPlayerPositionJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'resolvedMediaPlayerPosition'")
            }
            // Unlike the two ranges above, a JSON null is refused here, because Jackson's NullNode
            // is not an ObjectNode and fails this check.
            if (!(resolvedMediaPlayerPositionJsonNode is ObjectNode)) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaResolvedLocatorData. Actual: " + resolvedMediaPlayerPositionJsonNode)
            }
            val resolvedMediaPlayerPosition: SyncMediaResolvedLocatorData = SyncMediaResolvedLocatorData.parse(resolvedMediaPlayerPositionJsonNode)

            val resolvedReaderViewReadingPositionJsonNode: JsonNode? = node.get("resolvedReaderViewReadingPosition")
            if (resolvedReaderViewReadingPositionJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'resolvedReaderViewReadingPosition'")
            }
            if (!(resolvedReaderViewReadingPositionJsonNode is ObjectNode)) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaResolvedLocatorData. Actual: " + resolvedReaderViewReadingPositionJsonNode)
            }
            val resolvedReaderViewReadingPosition: SyncMediaResolvedLocatorData = SyncMediaResolvedLocatorData.parse(resolvedReaderViewReadingPositionJsonNode)

            val triggeredByJsonNode: JsonNode? = node.get("triggeredBy")
            if (triggeredByJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'triggeredBy'")
            }
            // As with mediaPlayerPositionRelativeToVisibleRange, the raw node is passed on without
            // an object check.
            val triggeredBy: SyncMediaSyncEventTrigger = SyncMediaSyncEventTrigger.parse(triggeredByJsonNode)

            val visibleTimelineRangeJsonNode: JsonNode? = node.get("visibleTimelineRange")
            if (visibleTimelineRangeJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'visibleTimelineRange'")
            }
            if (!(visibleTimelineRangeJsonNode is ObjectNode)) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: " + visibleTimelineRangeJsonNode)
            }
            val visibleTimelineRange: SyncMediaTimelineRangeData = SyncMediaTimelineRangeData.parse(visibleTimelineRangeJsonNode)

            return SyncMediaReaderViewSynchronizationStateData (
                mediaPlayerPositionRelativeToVisibleRange = mediaPlayerPositionRelativeToVisibleRange, 
                nextTimelineRange = nextTimelineRange, 
                previousTimelineRange = previousTimelineRange, 
                resolvedMediaPlayerPosition = resolvedMediaPlayerPosition, 
                resolvedReaderViewReadingPosition = resolvedReaderViewReadingPosition, 
                triggeredBy = triggeredBy, 
                visibleTimelineRange = visibleTimelineRange, 
            )
        }
    }


    /**
     * Writes only fields, never the enclosing braces: the caller must call writeStartObject before
     * and writeEndObject after, or the generator fails on the first writeFieldName. Fields come
     * out in parse's order, though parse finds keys by name and does not rely on order.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("mediaPlayerPositionRelativeToVisibleRange")
        // No braces here, matching parse, which passes this key's raw node on without requiring an
        // object; the value's own serialize writes it directly after the field name.
        this.mediaPlayerPositionRelativeToVisibleRange.serialize(generator = generator)
        if (this.nextTimelineRange != null) { 
            generator.writeFieldName("nextTimelineRange")
            // The braces are written here, around the nested call, because parse accepts only an
            // ObjectNode for this key.
            generator.writeStartObject()
            this.nextTimelineRange.serialize(generator = generator)
            generator.writeEndObject()
        } else { 
            // An explicit null is written instead of skipping the field, because parse throws when
            // this key is absent.
            generator.writeNullField("nextTimelineRange")
        }
        if (this.previousTimelineRange != null) { 
            generator.writeFieldName("previousTimelineRange")
            generator.writeStartObject()
            this.previousTimelineRange.serialize(generator = generator)
            generator.writeEndObject()
        } else { 
            generator.writeNullField("previousTimelineRange")
        }
        generator.writeFieldName("resolvedMediaPlayerPosition")
        // SyncMediaResolvedLocatorData.serialize writes bare fields, so these braces turn its
        // output into the object that parse demands for this key.
        generator.writeStartObject()
        this.resolvedMediaPlayerPosition.serialize(generator = generator)
        generator.writeEndObject()
        generator.writeFieldName("resolvedReaderViewReadingPosition")
        generator.writeStartObject()
        this.resolvedReaderViewReadingPosition.serialize(generator = generator)
        generator.writeEndObject()
        generator.writeFieldName("triggeredBy")
        this.triggeredBy.serialize(generator = generator)
        generator.writeFieldName("visibleTimelineRange")
        generator.writeStartObject()
        this.visibleTimelineRange.serialize(generator = generator)
        generator.writeEndObject()
    }

}
