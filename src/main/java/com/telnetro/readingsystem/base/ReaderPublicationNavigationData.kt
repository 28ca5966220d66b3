/*
 * Wraps a publication's list of navigation collections and maps it to and from JSON. It writes
 * fields only, into an object the caller has opened, and leaves each collection to serialize and
 * parse itself.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class ReaderPublicationNavigationData(
    val navigationCollections: List<ReaderPublicationNavigationCollectionData>
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("navigationCollections")
        generator.writeStartArray()
        // Each collection is wrapped in its own object because the collection's serialize writes
        // only its fields.
        navigationCollections.forEach { v ->
            generator.writeStartObject()
            v.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): ReaderPublicationNavigationData {
            val navigationCollections = ArrayList<ReaderPublicationNavigationCollectionData>()
            val navigationCollectionsProp = node.get("navigationCollections")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationData: 'navigationCollections'")

            // Any element that is not an object stops the parse with an IOException. An empty
            // array gives a data object with no collections.
            navigationCollectionsProp.forEach { elem ->
                if (elem !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationCollectionData. Actual: $elem")
                }

                navigationCollections.add(ReaderPublicationNavigationCollectionData.parse(elem))
            }

            return ReaderPublicationNavigationData(navigationCollections)
        }
    }
}
