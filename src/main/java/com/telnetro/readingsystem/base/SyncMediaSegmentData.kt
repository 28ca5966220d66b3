package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.formatadapter.epub.EpubSyncMediaTextRef
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
* A segment of bundled synchronized media objects.
*
* @property approximateDurationMs The estimated total duration for all media objects in the segment. See
* `SyncMediaSegmentDurationType` for more details.
* @property durationType The type of the provided `approximateDurationMs` value.
* @property readerDocumentIndexInSpine The index in the reader document spine where this media object is placed.
* @property refs The references of individual media objects that are grouped into this segment.
*/

public data class SyncMediaSegmentData(
    public val approximateDurationMs: Int,
    public val durationType: SyncMediaSegmentDurationType,
    public val readerDocumentIndexInSpine: Int,
    public val refs: List<SyncMediaObjectRef>,
) {

    /**
     * Writes only the fields; the caller opens and closes the enclosing JSON object.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("approximateDurationMs")
        generator.writeNumber(approximateDurationMs)

        generator.writeFieldName("durationType")
        durationType.serialize(generator)


        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(readerDocumentIndexInSpine)


        generator.writeFieldName("refs")
        generator.writeStartArray()
        refs.forEach {
            // Each ref writes only its own fields, so this wraps each one in its own object.
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    public companion object {
        public fun parse(node: ObjectNode): SyncMediaSegmentData {

            val approximateDurationMsProp = node.get("approximateDurationMs")
            val approximateDurationMsField = if (approximateDurationMsProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'approximateDurationMs'") else approximateDurationMsProp.asInt()

            val durationTypeProp = node.get("durationType")
            val durationTypeField: SyncMediaSegmentDurationType = if (durationTypeProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'durationType'") else SyncMediaSegmentDurationType.parse(durationTypeProp)

            val readerDocumentIndexInSpineProp = node.get("readerDocumentIndexInSpine")
            val readerDocumentIndexInSpineField = if (readerDocumentIndexInSpineProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'readerDocumentIndexInSpine'") else readerDocumentIndexInSpineProp.asInt()

            val refsProp = node.get("refs")
            val refsField = if (refsProp == null) throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'refs'") else {
                // Each ref is parsed as a concrete subtype chosen by its "type" text. Element
                // order is kept and an empty array gives an empty list.
                refsProp.map {
                    // A non-object element throws. An object with no "type" field falls to the
                    // unknown-subtype IOException.
                    val refsPropType = if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaObjectRef. Actual: $it") else (it.get("type")?.asText())
                    when (refsPropType) {
                        "MO_TEXT" -> {
                            EpubSyncMediaTextRef.parse(it)
                        }
                        "TTS_CONTENT_BLOCK" -> {
                            SyncMediaTtsContentBlockRef.parse(it)
                        }
                        "AUDIO" -> {
                            SyncMediaAudioRef.parse(it)
                        }
                        else -> {
                            // Any unlisted type string fails the whole segment rather than being
                            // skipped.
                            throw IOException("JsonParser: Unknown subtype value when parsing SyncMediaObjectRef: '${refsPropType}'")

                        }
                    }
                }
            }

            return SyncMediaSegmentData(approximateDurationMs = approximateDurationMsField, durationType = durationTypeField, readerDocumentIndexInSpine = readerDocumentIndexInSpineField, refs = refsField)
        }
    }

}
