/*
 * Carries a publication's top-level data and maps it to and from JSON: its timeline units, sync
 * media formats, default locator URL, hash signature string and spine documents. serialize writes
 * the five fields in a fixed order into an object the caller has already opened. parse rebuilds
 * the same shape from an ObjectNode and fails with IOException at the first missing key. Each
 * element type converts itself through its own serialize and parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class ReaderPublicationData(
    val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit>,
    val availableSyncMediaFormats: List<SyncMediaFormat>,
    val defaultLocatorUrl: String,
    val sourcePublicationHashSignature: String,
    val spine: List<ReaderDocumentData>
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("availableContentPositionTimelineUnits")
        generator.writeStartArray()
        // Unit elements are written by their own serialize with no object wrapper here, unlike the
        // spine entries below.
        availableContentPositionTimelineUnits.forEach { v ->
            v.serialize(generator)
        }
        generator.writeEndArray()

        generator.writeFieldName("availableSyncMediaFormats")
        generator.writeStartArray()
        availableSyncMediaFormats.forEach { v ->
            v.serialize(generator)
        }
        generator.writeEndArray()

        generator.writeFieldName("defaultLocatorUrl")
        generator.writeString(defaultLocatorUrl)

        generator.writeFieldName("sourcePublicationHashSignature")
        generator.writeString(sourcePublicationHashSignature)

        generator.writeFieldName("spine")
        generator.writeStartArray()
        // Each spine entry is wrapped in its own object here, so the entry's serialize only has to
        // write fields, the same contract this class follows toward its own caller.
        spine.forEach { v ->
            generator.writeStartObject()
            v.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): ReaderPublicationData {
            val availableContentPositionTimelineUnits = ArrayList<ContentPositionTimelineUnit>()
            // Only an absent key counts as missing. The check runs before any element is parsed,
            // and an empty array yields an empty list.
            val availableContentPositionTimelineUnitsProp = node.get("availableContentPositionTimelineUnits")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'availableContentPositionTimelineUnits'")

            // Elements are passed to ContentPositionTimelineUnit.parse as plain nodes with no
            // object check, unlike the spine elements.
            availableContentPositionTimelineUnitsProp.forEach { elem ->
                availableContentPositionTimelineUnits.add(ContentPositionTimelineUnit.parse(elem))
            }

            val availableSyncMediaFormats = ArrayList<SyncMediaFormat>()
            val availableSyncMediaFormatsProp = node.get("availableSyncMediaFormats")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'availableSyncMediaFormats'")

            availableSyncMediaFormatsProp.forEach { elem ->
                availableSyncMediaFormats.add(SyncMediaFormat.parse(elem))
            }

            val defaultLocatorUrl = node.get("defaultLocatorUrl")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'defaultLocatorUrl'")

            val sourcePublicationHashSignature = node.get("sourcePublicationHashSignature")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'sourcePublicationHashSignature'")

            val spine = ArrayList<ReaderDocumentData>()
            val spineProp = node.get("spine")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'spine'")

            // A spine element that is not a JSON object, such as a string or a number, aborts the
            // whole parse with an IOException naming that element.
            spineProp.forEach { elem ->
                if (elem !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderDocumentData. Actual: $elem")
                }

                spine.add(ReaderDocumentData.parse(elem))
            }

            return ReaderPublicationData(availableContentPositionTimelineUnits, availableSyncMediaFormats, defaultLocatorUrl, sourcePublicationHashSignature, spine)
        }
    }
}
