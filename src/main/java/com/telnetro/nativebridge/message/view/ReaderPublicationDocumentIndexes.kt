/*
 * Holds a publication id paired with a reader document index, and converts it to and from JSON
 * object fields. parse reads both required properties from an already-parsed object node.
 * serialize writes them back as two numeric fields into an object the caller has already opened.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class ReaderPublicationDocumentIndexes(
    val publicationId: Int,
    val readerDocumentIndex: Int
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationDocumentIndexes {
            // A missing key makes get return null, so parsing fails with an IOException. A present
            // but non-numeric value is not rejected: asInt falls back to 0, so {"publicationId":
            // "x"} yields 0.
            val publicationId = run {
                val valueNode = node.get("publicationId")
                    ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'publicationId'")
                valueNode.asInt()
            }
            val readerDocumentIndex = run {
                val valueNode = node.get("readerDocumentIndex")
                    ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'readerDocumentIndex'")
                valueNode.asInt()
            }
            return ReaderPublicationDocumentIndexes(publicationId, readerDocumentIndex)
        }
    }

    /**
     * Writes field names and values only, with no start or end object, so the caller must wrap it
     * in writeStartObject and writeEndObject. The keys match the ones parse reads.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("publicationId")
        generator.writeNumber(publicationId)
        generator.writeFieldName("readerDocumentIndex")
        generator.writeNumber(readerDocumentIndex)
    }
}
