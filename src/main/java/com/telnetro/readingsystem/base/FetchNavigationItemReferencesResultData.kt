/*
 * Carries three lists of navigation item references (after, before and in range) and converts them
 * to and from JSON with Jackson. serialize writes the three properties into an object the caller
 * has already opened. It wraps each element in its own object, so
 * ReaderPublicationNavigationItemReferenceData.serialize only has to add fields. parse does the
 * reverse: it reads each property from an ObjectNode, rejects any element that is not an object,
 * and hands each element to ReaderPublicationNavigationItemReferenceData.parse. Both methods use
 * the same fixed property order: itemsAfter, itemsBefore, itemsInRange.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class FetchNavigationItemReferencesResultData(
    val itemsAfter: List<ReaderPublicationNavigationItemReferenceData>,
    val itemsBefore: List<ReaderPublicationNavigationItemReferenceData>,
    val itemsInRange: List<ReaderPublicationNavigationItemReferenceData>
) {
    /**
     * Writes only field/value pairs and no enclosing braces, so the caller must call
     * writeStartObject before this and writeEndObject after it; an empty list is written as [].
     */
    @Throws(IOException::class)
    fun serialize(
        generator: JsonGenerator
    ) {
        generator.writeFieldName("itemsAfter")
        generator.writeStartArray()
        for (itemsAfterItem in this.itemsAfter) {
            // The element's own serialize writes fields only, so the braces around each element
            // are opened and closed here.
            generator.writeStartObject()
            itemsAfterItem.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("itemsBefore")
        generator.writeStartArray()
        for (itemsBeforeItem in this.itemsBefore) {
            generator.writeStartObject()
            itemsBeforeItem.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("itemsInRange")
        generator.writeStartArray()
        for (itemsInRangeItem in this.itemsInRange) {
            generator.writeStartObject()
            itemsInRangeItem.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

    }

    companion object {
        @Throws(IOException::class)
        fun parse(
            node: ObjectNode
        ): FetchNavigationItemReferencesResultData {
            // The elvis throw fires only when the key is absent. An explicit JSON null is a
            // NullNode, which iterates as nothing, so it yields an empty list rather than an
            // error.
            val itemsAfterNode = node.get("itemsAfter") ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsAfter'")

            val itemsAfter = mutableListOf<ReaderPublicationNavigationItemReferenceData>()
            for (itemsAfterElem in itemsAfterNode) {
                // A single non-object element, such as a number, aborts the whole parse, and the
                // elements already collected are dropped.
                if (itemsAfterElem !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemReferenceData. Actual: $itemsAfterElem")
                }

                itemsAfter.add(
                    ReaderPublicationNavigationItemReferenceData.parse(itemsAfterElem)
                )
            }

            val itemsBeforeNode = node.get("itemsBefore") ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsBefore'")

            val itemsBefore = mutableListOf<ReaderPublicationNavigationItemReferenceData>()
            for (itemsBeforeElem in itemsBeforeNode) {
                if (itemsBeforeElem !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemReferenceData. Actual: $itemsBeforeElem")
                }

                itemsBefore.add(
                    ReaderPublicationNavigationItemReferenceData.parse(itemsBeforeElem)
                )
            }

            val itemsInRangeNode = node.get("itemsInRange") ?: throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsInRange'")

            val itemsInRange = mutableListOf<ReaderPublicationNavigationItemReferenceData>()
            for (itemsInRangeElem in itemsInRangeNode) {
                if (itemsInRangeElem !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemReferenceData. Actual: $itemsInRangeElem")
                }

                itemsInRange.add(
                    ReaderPublicationNavigationItemReferenceData.parse(itemsInRangeElem)
                )
            }

            return FetchNavigationItemReferencesResultData(
                itemsAfter = itemsAfter,
                itemsBefore = itemsBefore,
                itemsInRange = itemsInRange
            )
        }
    }
}
