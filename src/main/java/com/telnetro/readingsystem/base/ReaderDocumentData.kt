/*
 * Serializable form of a reader document: it holds no publication reference, and where
 * ReaderDocument exposes a SpineItem it stores an Int index instead, so it can round-trip through
 * JSON. parse checks that every key is present and delegates nested values to SyncMediaFormat and
 * SimpleLocatorData. serialize writes the same keys, leaving the caller to open and close the
 * enclosing object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.locator.SimpleLocatorData
import java.io.IOException

data class ReaderDocumentData(
    val availableSyncMediaFormats: List<SyncMediaFormat>,
    val indexInSpine: Int,
    val locator: SimpleLocatorData,
    val reflowable: Boolean,
    val sourceContentDocumentIndexInSpine: Int
) {


    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderDocumentData {
            val parsedAvailableSyncMediaFormats: List<SyncMediaFormat> = ((node.get("availableSyncMediaFormats") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'availableSyncMediaFormats'")).map { SyncMediaFormat.parse(it) })
            // Jackson asInt does not reject non-numeric values: a string such as "abc" reads as 0,
            // so only an absent key fails here.
            val parsedIndexInSpine: Int = ((node.get("indexInSpine") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'indexInSpine'")).asInt())
            // SimpleLocatorData.parse accepts only an ObjectNode, so a locator given as a string
            // or array is rejected here with an IOException quoting the node, rather than failing
            // a cast.
            val parsedLocator: SimpleLocatorData = (node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'locator'")).let { locatorNode ->
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                }
                SimpleLocatorData.parse(locatorNode)
            }
            // asBoolean accepts the text "true" as true, but any other non-boolean text, such as
            // "yes", reads as false instead of throwing.
            val parsedReflowable: Boolean = ((node.get("reflowable") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'reflowable'")).asBoolean())
            // Parsed exactly as indexInSpine is, and likewise becomes 0 when the value is
            // non-numeric.
            val parsedSourceContentDocumentIndexInSpine: Int = ((node.get("sourceContentDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing ReaderDocumentData: 'sourceContentDocumentIndexInSpine'")).asInt())
            return ReaderDocumentData(parsedAvailableSyncMediaFormats, parsedIndexInSpine, parsedLocator, parsedReflowable, parsedSourceContentDocumentIndexInSpine)
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("availableSyncMediaFormats")

        run {
            generator.writeStartArray()
            for (item in availableSyncMediaFormats) {
                item.serialize(generator)
            }
            generator.writeEndArray()
        }

        generator.writeFieldName("indexInSpine")

        run {
            generator.writeNumber(indexInSpine)
        }

        // Wrapped in its own start and end object so that parse, which requires an object node for
        // the locator, can read it back.
        generator.writeFieldName("locator")

        run {
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeFieldName("reflowable")

        run {
            generator.writeBoolean(reflowable)
        }

        generator.writeFieldName("sourceContentDocumentIndexInSpine")

        run {
            generator.writeNumber(sourceContentDocumentIndexInSpine)
        }
    }
}
