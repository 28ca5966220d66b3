/*
 * Converts a reference to a navigation item to and from JSON with Jackson. The reference names the
 * item by collection index and type, item id, spine position and a default locator URL. serialize
 * writes the five fields in a fixed order into an object the caller has already opened. parse
 * reads them back from an ObjectNode and requires every key.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationNavigationItemReferenceData(
    val collectionIndex: Int,
    val collectionType: NavigationCollectionType,
    val navigationItemId: Int,
    val readerDocumentIndexInSpine: Int,
    val readerPublicationDefaultLocatorUrl: String
) {

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("collectionIndex")
        generator.writeNumber(this.collectionIndex)
        generator.writeFieldName("collectionType")
        // The field name is already written, so NavigationCollectionType.serialize must emit
        // exactly one value to follow it.
        this.collectionType.serialize(generator)
        generator.writeFieldName("navigationItemId")
        generator.writeNumber(this.navigationItemId)
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(this.readerDocumentIndexInSpine)
        generator.writeFieldName("readerPublicationDefaultLocatorUrl")
        generator.writeString(this.readerPublicationDefaultLocatorUrl)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationItemReferenceData {
            // Any missing key throws an IOException that names the key. A JSON null is not
            // rejected but coerced, so a null collectionIndex becomes 0.
            val collectionIndexNode = node.get("collectionIndex")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'collectionIndex'")
            val collectionIndexVal = collectionIndexNode.asInt()
            val collectionTypeNode = node.get("collectionType")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'collectionType'")
            // The raw node, whatever its JSON type, goes straight to
            // NavigationCollectionType.parse, which alone decides what it accepts.
            val collectionTypeVal = NavigationCollectionType.parse(collectionTypeNode)
            val navigationItemIdNode = node.get("navigationItemId")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'navigationItemId'")
            val navigationItemIdVal = navigationItemIdNode.asInt()
            val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'readerDocumentIndexInSpine'")
            val readerDocumentIndexInSpineVal = readerDocumentIndexInSpineNode.asInt()
            val readerPublicationDefaultLocatorUrlNode = node.get("readerPublicationDefaultLocatorUrl")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'readerPublicationDefaultLocatorUrl'")
            // asText gives a number's digits as text, so the value 42 here becomes the string "42"
            // rather than an error.
            val readerPublicationDefaultLocatorUrlVal = readerPublicationDefaultLocatorUrlNode.asText()
            return ReaderPublicationNavigationItemReferenceData(
                collectionIndex = collectionIndexVal,
                collectionType = collectionTypeVal,
                navigationItemId = navigationItemIdVal,
                readerDocumentIndexInSpine = readerDocumentIndexInSpineVal,
                readerPublicationDefaultLocatorUrl = readerPublicationDefaultLocatorUrlVal
            )
        }
    }
}
