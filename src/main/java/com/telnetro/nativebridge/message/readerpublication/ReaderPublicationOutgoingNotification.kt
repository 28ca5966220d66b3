/*
 * Models three outgoing notifications: one naming a sync media timeline to destroy, and two that
 * attach EPUB or PDF reader options to a publication id. Each subclass writes its fields after the
 * inherited serialize and has its own companion parse that rebuilds it from an ObjectNode. The two
 * options messages share one layout. The id is written through NumberFieldWriter, which also opens
 * the options object. The options type then fills that object, and the subclass closes it.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import serialization.NumberFieldWriter
import java.io.IOException

sealed class ReaderPublicationOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class DestroySyncMediaTimeline (
        val syncMediaTimelineId: Int
    ) : ReaderPublicationOutgoingNotification("IReaderPublicationDestroySyncMediaTimelineNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Inherited output is written first, then the single id field; no object is opened or
            // closed in this method.
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            run {
                generator.writeNumber(syncMediaTimelineId)
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DestroySyncMediaTimeline {
                val syncMediaTimelineId: Int
                run {
                    val propertyNode: JsonNode = node.get("syncMediaTimelineId") ?: throw IOException("JsonParser: Property missing when parsing DestroySyncMediaTimeline: 'syncMediaTimelineId'")
                    // A missing key throws, but a JSON null or a non-numeric value becomes 0
                    // through asInt rather than throwing.
                    syncMediaTimelineId = propertyNode.asInt()
                }
                return DestroySyncMediaTimeline(
                    syncMediaTimelineId = syncMediaTimelineId
                )
            }
        }
    }

    class SetEpubOptions (
        val publicationId: Int,
        val options: EpubReaderPublicationOptions
    ) : ReaderPublicationOutgoingNotification("IReaderPublicationSetEpubOptionsNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // "options" has no writeFieldName of its own, so options.serialize must write only the
            // inner fields. The enclosing start comes from NumberFieldWriter and the end from the
            // writeEndObject below.
            run {
                // Writes the number, then the next field name and opens its object
                NumberFieldWriter.write(generator, publicationId, "options")
                options.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetEpubOptions {
                val publicationId: Int
                run {
                    val propertyNode: JsonNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'publicationId'")
                    publicationId = propertyNode.asInt()
                }
                val options: EpubReaderPublicationOptions
                run {
                    val propertyNode: JsonNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetEpubOptions: 'options'")
                    // Options must arrive as a JSON object; anything else, including null, throws,
                    // naming EpubReaderPublicationOptions and printing the node. An object is
                    // handed whole to EpubReaderPublicationOptions.parse.
                    options = if (propertyNode is ObjectNode) {
                        EpubReaderPublicationOptions.parse(propertyNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationOptions. Actual: $propertyNode")
                    }
                }
                return SetEpubOptions(
                    publicationId = publicationId,
                    options = options
                )
            }
        }
    }

    class SetPdfOptions (
        val publicationId: Int,
        val options: PdfReaderPublicationOptions
    ) : ReaderPublicationOutgoingNotification("IReaderPublicationSetPdfOptionsNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("publicationId")
            // Same layout as SetEpubOptions: the "options" name and the object's start come from
            // NumberFieldWriter, the end from writeEndObject, and
            // PdfReaderPublicationOptions.serialize fills the inside.
            run {
                // Writes the number, then the next field name and opens its object
                NumberFieldWriter.write(generator, publicationId, "options")
                options.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SetPdfOptions {
                val publicationId: Int
                run {
                    val propertyNode: JsonNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'publicationId'")
                    publicationId = propertyNode.asInt()
                }
                val options: PdfReaderPublicationOptions
                run {
                    val propertyNode: JsonNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetPdfOptions: 'options'")
                    // Example: {"publicationId": 4, "options": {...}} gives SetPdfOptions(4, ...)
                    // when the options object parses, while "options": [] throws in the else
                    // branch.
                    options = if (propertyNode is ObjectNode) {
                        PdfReaderPublicationOptions.parse(propertyNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing PdfReaderPublicationOptions. Actual: $propertyNode")
                    }
                }
                return SetPdfOptions(
                    publicationId = publicationId,
                    options = options
                )
            }
        }
    }
}
